/*
 * Serializable defaults record with optional type and source strings, each null when missing from
 * the decoded input.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("_datatype")
data class DataTrackDefaults(
    val type: String? = null,
    val source: String? = null
)
