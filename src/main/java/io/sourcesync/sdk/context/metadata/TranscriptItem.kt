package io.sourcesync.sdk.context.metadata

import kotlinx.serialization.Serializable

/**
 * One transcript line; score is absent when the track gives none.
 */
@Serializable
data class TranscriptItem(
    override val start: Long? = null,
    override val duration: Long? = null,
    val text: String,
    val score: Double? = null
) : MetadataItem
