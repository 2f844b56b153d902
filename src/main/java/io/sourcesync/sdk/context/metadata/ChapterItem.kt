package io.sourcesync.sdk.context.metadata

import kotlinx.serialization.Serializable

/**
 * All fields default to null, so entries missing any key still deserialize; start and duration
 * come from MetadataItem.
 */
@Serializable
/**
 * Immutable content model for a chapter-like metadata entry with optional summary, headline, and gist.
 */
data class ChapterItem(
    override val start: Long? = null,
    override val duration: Long? = null,
    val gist: String? = null,
    val headline: String? = null,
    val summary: String? = null,
) : MetadataItem
