/*
 * Payload of one transcript item: required text and an optional score, null when absent.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

@Serializable
data class DataTrackStandardTranscriptData(val text: String,
    val score: Double? = null)
