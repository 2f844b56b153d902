/*
 * Serializable data track whose items each hold a list of
 * DataTrackStandardCategoryContentSafetyDataItem values, with optional v and defaults.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

/**
 * Only items lacks a default, so decoding fails when it is missing, while absent v or defaults
 * become null.
 */
@Serializable
data class DataTrackStandardCategoryContentSafety(
  override val v: Int? = null,
  override val defaults: DataTrackDefaults? = null,
  override val items: List<DataTrackItem<List<DataTrackStandardCategoryContentSafetyDataItem>>>,
) : DataTrack<List<DataTrackStandardCategoryContentSafetyDataItem>>
