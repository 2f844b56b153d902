/*
 * Serializable pair of optional Long bounds, both null unless given.
 */
package io.sourcesync.sdk.content

import kotlinx.serialization.Serializable

@Serializable
data class TimeWindow(
    val start: Long? = null,
    val end: Long? = null
)
