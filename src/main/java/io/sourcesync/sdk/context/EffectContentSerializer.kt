package io.sourcesync.sdk.context

import kotlin.NotImplementedError
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Custom serializer for EffectContent
// Picks the subclass from the 'type' attribute; serialization is not supported.
class EffectContentSerializer : KSerializer<EffectContent> {

    /**
     * Borrows the base class descriptor, so the schema reports EffectContent even though decoding
     * dispatches by hand.
     */
    override val descriptor: SerialDescriptor = EffectContent.serializer().descriptor
    override fun deserialize(decoder: Decoder): EffectContent {
        // Cast to JsonDecoder to work with JSON elements
        val jsonDecoder = decoder as? JsonDecoder ?: throw IllegalStateException("Can only deserialize JSON")

        // Decode the raw element and require it to be a JSON object
        val jsonElement = jsonDecoder.decodeJsonElement()
        // Throws IllegalArgumentException when the element is an array or primitive rather than an
        // object.
        val jsonObj = jsonElement.jsonObject


        // Create a JSON instance with ignoreUnknownKeys enabled
        val json = Json(jsonDecoder.json) {
            // Subclasses decode leniently here, so extra fields beyond the declared properties do
            // not fail the whole item.
            ignoreUnknownKeys = true // This is the key part to handle additional fields
        }

        // Get the type field from the object, defaulting to "unknown" if not present
        val type = jsonObj["type"]?.jsonPrimitive?.content ?: "unknown"

        // Use the standard serialization mechanism to decode the appropriate subclass
        return when (type) {
            "activation" -> json.decodeFromJsonElement(EffectContentActivation.serializer(), jsonObj)
            else -> json.decodeFromJsonElement(EffectContentUnknown.serializer(), jsonObj)
        }
    }

    /**
     * Any attempt to encode EffectContent, or a list containing one, fails with
     * NotImplementedError.
     */
    override fun serialize(encoder: Encoder, value: EffectContent) {
        throw NotImplementedError("Serialization not implemented")
    }


}
