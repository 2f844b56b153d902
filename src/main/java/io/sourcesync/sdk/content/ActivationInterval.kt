/*
 * Pairs a start and end bound with an optional activation and instance; query probes leave both
 * null.
 */
package io.sourcesync.sdk.content

data class ActivationInterval(
    val activation: Activation? = null,
    val instance: Instance? = null,
    val start: Long,
    val end: Long
)
