/*
 * Serializable data track in which each item holds a list of keyword entries; v and defaults may
 * be absent, but items is required.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

@Serializable
data class DataTrackStandardKeyword(
    override val v: Int? = null,
    override val defaults: DataTrackDefaults? = null,
    override val items: List<DataTrackItem<List<DataTrackStandardKeywordDataItem>>>
) : DataTrack<List<DataTrackStandardKeywordDataItem>> {
}
