/*
 * Serializable index with an optional v, null if absent, and a required list of DataTrackIndexItem
 * entries.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

@Serializable
data class DataTrackIndex (
    val v: Int? = null,
    val items: List<DataTrackIndexItem>
)
