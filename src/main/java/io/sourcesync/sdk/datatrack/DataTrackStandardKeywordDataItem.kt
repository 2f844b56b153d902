/*
 * Serializable keyword entry: keyword is required when decoding, while a missing score decodes as
 * null.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

@Serializable
data class DataTrackStandardKeywordDataItem(
    val keyword: String,
    val score: Double? = null
)
