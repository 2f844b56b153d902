package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

/**
 * Only sentiment is required; a missing score decodes as null.
 */
@Serializable
data class DataTrackStandardSentimentData(
    val sentiment: String,
    val score: Double? = null
)
