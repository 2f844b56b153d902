/*
 * Serializable DataTrack implementation in which v and defaults fall back to null when absent,
 * while items must always be supplied.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

@Serializable
class DataTrackImpl<TData>(
    override val  v: Int? = null,
    override val defaults: DataTrackDefaults? = null,
    override val items: List<DataTrackItem<TData>>
) : DataTrack<TData>
