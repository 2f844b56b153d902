/*
 * Has the same shape as the content-safety item but without severity; cat and cattax stay raw
 * primitives, and a missing score decodes as null.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class DataTrackStandardCategoryDataItem(
    val cat: JsonPrimitive,
    val cattax: JsonPrimitive,
    val score: Double?=null
)
