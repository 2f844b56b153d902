/*
 * Holds one keyword entry, with optional timing and score, as a serializable MetadataItem.
 */
package io.sourcesync.sdk.context.metadata

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Keyword and score are JsonPrimitive, so either JSON strings or numbers decode; absent timing
 * fields become null.
 */
@Serializable
data class KeywordItem(
    override val start: Long? = null,
    override val duration: Long? = null,
    val keyword: JsonPrimitive,
    val score: JsonPrimitive? = null
) : MetadataItem
