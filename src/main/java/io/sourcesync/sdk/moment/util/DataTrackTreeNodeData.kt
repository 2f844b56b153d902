/*
 * Pairs a data track with one of its items.
 */
package io.sourcesync.sdk.moment.util

import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.datatrack.DataTrackItem

data class DataTrackTreeNodeData<T>(
    val dataTrack: DataTrack<T>,
    val dataTrackItem: DataTrackItem<T>
)
