package io.sourcesync.sdk.context.metadata

import kotlinx.serialization.Serializable

/**
 * One sentiment reading; score is absent when the track gives none.
 */
@Serializable
data class SentimentItem(
    override val start: Long? = null,
    override val duration: Long? = null,
    val sentiment: String,
    val score: Double? = null
) : MetadataItem
