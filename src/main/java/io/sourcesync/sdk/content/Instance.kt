package io.sourcesync.sdk.content

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * An instance of an activation.
 */
@Serializable
data class Instance(
    val id: JsonPrimitive? = null,
    val name: String? = null,
    val position: String? = null,
    /** The time window applied to this instance. */
    val `when`: TimeWindow? = null,
    val settings: JsonObject? = JsonObject(emptyMap()),
)
