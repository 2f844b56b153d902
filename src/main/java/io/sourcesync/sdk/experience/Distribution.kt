/*
 * Serializable distribution record: JSON input must include id, even as null, while name and
 * free-form settings may be omitted.
 */
package io.sourcesync.sdk.experience

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Distribution(
    val id: Long?,
    val name: String? = null,
    val settings: JsonObject? = null
)
