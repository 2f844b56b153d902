/*
 * Serializable transcript track implementing DataTrack; v and defaults fall back to null, while
 * items must be present when decoding.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

@Serializable
data class DataTrackStandardTranscript(override val v: Int? = null,
    override val defaults: DataTrackDefaults? = null,
    override val items: List<DataTrackItem<DataTrackStandardTranscriptData>>): DataTrack<DataTrackStandardTranscriptData>
