/*
 * Models one JSON category entry, keeping cat and cattax as raw primitives (string or number); a
 * missing score or severity decodes as null.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class DataTrackStandardCategoryContentSafetyDataItem(
    val cat: JsonPrimitive,
    val cattax: JsonPrimitive,
    val score: Double?=null,
    val severity: Double?=null
)
