/*
 * Models a serializable data track whose items each carry a list of standard category data items.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

/**
 * Only items is required when deserializing; a missing v or defaults becomes null.
 */
@Serializable
data class DataTrackStandardCategory(
    override val v: Int? = null,
    override val defaults: DataTrackDefaults? = null,
    override val items: List<DataTrackItem<List<DataTrackStandardCategoryDataItem>>>
) : DataTrack<List<DataTrackStandardCategoryDataItem>>
