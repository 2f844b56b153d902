/*
 * Holds one content safety metadata entry with optional timing; category fields stay raw JSON
 * primitives, so strings or numbers decode.
 */
package io.sourcesync.sdk.context.metadata

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * With no defaults, cat and cattax must be present when decoding, while severity, start and
 * duration may be missing.
 */
@Serializable
data class ContentSafetyCategoryItem(
    override val start: Long? = null,
    override val duration: Long? = null,
    val cat: JsonPrimitive,
    val cattax: JsonPrimitive,
    val severity: JsonPrimitive? = null,
) : MetadataItem
