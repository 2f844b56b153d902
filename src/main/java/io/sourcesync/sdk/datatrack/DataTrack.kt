/*
 * Sealed data track decoded through DataTrackDeserializer, holding nullable v and defaults plus a
 * list of items typed by TData.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

// DataTrack interface
@Serializable(with = DataTrackDeserializer::class)
sealed interface DataTrack<TData> {
    val v: Int?
    val defaults: DataTrackDefaults?
    val items: List<DataTrackItem<TData>>
}
