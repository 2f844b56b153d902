/*
 * Serializable wrapper holding only a Metadata value, which falls back to Metadata() when omitted.
 */
package io.sourcesync.sdk.context

import io.sourcesync.sdk.context.metadata.Metadata
import kotlinx.serialization.Serializable

@Serializable
data class TimeWindowContext(
    val metadata: Metadata = Metadata()
)
