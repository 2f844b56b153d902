/*
 * Serializable chapter track: v and defaults may be omitted when decoding, but items is required
 * and holds chapter data.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

@Serializable
data class DataTrackStandardChapter (

    override val v: Int? = null,
    override val defaults: DataTrackDefaults? = null,
    override val items: List<DataTrackItem<DataTrackStandardChapterData>>,

): DataTrack<DataTrackStandardChapterData>
