/*
 * Response body listing effects; a missing effects key decodes to an empty list.
 */
package io.sourcesync.sdk.context

import kotlinx.serialization.Serializable

@Serializable
data class EffectsResponse(
    val effects: List<Effect>? = emptyList()
)
