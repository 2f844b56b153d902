package io.sourcesync.sdk.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Represents a content activation.
 *
 * Methods may be used to get back structured data from the fields.
 * e.g. `Activation.getSettingsMap()` to deserialize `settings` to a map.
 */
@Serializable
data class Activation(
    val id: JsonPrimitive? = null,
    val externalId: Long? = null,
    val name: String? = null,
    val source: String? = null,
    val uuid: String? = null,
    val instances: List<Instance>? = emptyList(),
    val data: JsonObject? = JsonObject(emptyMap()),
    val settings: JsonObject? = JsonObject(emptyMap()),
    /**
     * An array of template objects
     */
    val template: JsonArray? = JsonArray(emptyList()),
    val version: Int? = null,
    val previewImage: JsonObject? = null,
    @SerialName("_populated") val populated: Boolean? = null,
    ) {
    /** This can be decoded to a Map if desired. */
    fun getSettingsJsonString(): String = settings?.toString() ?: "{}"

    /** Convert the template to a JSON string. */
    fun getTemplateJsonString(): String = template?.toString() ?: "[]"

    /**
     * A null data field reads as an empty object, never as null.
     */
    fun getDataJsonString(): String = data?.toString() ?: "{}"

    /**
     * The default Json instance skips properties that equal their defaults, so empty lists and
     * objects are left out of the output.
     */
    fun toJsonString(): String = Json.encodeToString(serializer(), this)

    /**
     * Returns the activation settings as a Map.
     */
    fun getSettingsMap(): Map<String, Any?> = settings?.let { jsonObjectToMap(it) } ?: emptyMap()

    /**
     * Returns the template as a List of Maps.
     */
    fun getTemplateList(): List<Map<String, Any?>> = template?.mapNotNull { element ->
        (element as? JsonObject)?.let { jsonObjectToMap(it) }
    } ?: emptyList()

    /**
     * Recurses through nested objects and arrays, so the result holds only maps, lists, strings,
     * booleans, numbers and nulls.
     */
    private fun jsonObjectToMap(obj: JsonObject): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        for ((key, value) in obj) {
            val converted: Any? = when (value) {
                is JsonObject -> jsonObjectToMap(value)
                is JsonArray -> jsonArrayToList(value)
                is JsonPrimitive -> primitiveToValue(value)
                else -> null
            }
            result[key] = converted
        }
        return result
    }

    private fun jsonArrayToList(array: JsonArray): List<Any?> {
        return array.map { element ->
            when (element) {
                is JsonObject -> jsonObjectToMap(element)
                is JsonArray -> jsonArrayToList(element)
                is JsonPrimitive -> primitiveToValue(element)
                else -> null
            }
        }
    }

    private fun primitiveToValue(value: JsonPrimitive): Any? {
        // toString gives the JSON text, so string primitives keep their quotes. That is how "true"
        // as a string is told apart from the boolean true.
        val str = value.toString()
        return when {
            // Takes the string's content, so escape sequences inside are decoded.
            str.startsWith("\"") && str.endsWith("\"") -> value.content
            // JSON null becomes a Kotlin null.
            str == "null" -> null
            str == "true" -> true
            str == "false" -> false
            // Long is tried first, so an integer comes back as a Long with all its digits: 5 stays
            // 5 and 3.25 becomes a Double.
            str.toLongOrNull() != null -> str.toLong()
            str.toDoubleOrNull() != null -> str.toDouble()
            else -> str
        }
    }
}
