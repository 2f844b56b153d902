/*
 * Holds one serializable metadata category entry: optional start and duration, required JSON
 * primitive category and taxonomy values, and an optional score.
 */
package io.sourcesync.sdk.context.metadata

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Decoding fails when cat or cattax is absent, since they have no defaults; missing start,
 * duration or score become null.
 */
@Serializable
data class CategoryItem(override val start: Long? = null,
                        override val duration: Long? = null,
                        val cat: JsonPrimitive,
                        val cattax: JsonPrimitive,
                        val score: JsonPrimitive? = null
) : MetadataItem
