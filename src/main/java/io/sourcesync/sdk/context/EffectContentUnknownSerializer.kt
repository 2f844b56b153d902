/*
 * Maps EffectContentUnknown to and from one flat JSON object: the "type" key carries contentType
 * and every other key is kept as raw JSON in additionalProperties. Both directions work on whole
 * JsonElements, so the serializer only runs under a JSON format and throws SerializationException
 * otherwise.
 */
package io.sourcesync.sdk.context

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object EffectContentUnknownSerializer : KSerializer<EffectContentUnknown> {
    /**
     * These elements describe the logical parts only; the methods below read and write the
     * flattened object directly.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("EffectContentUnknown") {
        element<String>("type")
        element<JsonElement>("additionalProperties")
    }
    
    override fun deserialize(decoder: Decoder): EffectContentUnknown {
        val jsonDecoder = decoder as? JsonDecoder 
            ?: throw SerializationException("Expected JSON decoder")
        
        val jsonElement = jsonDecoder.decodeJsonElement()
        val jsonObject = jsonElement.jsonObject
        // A missing type key yields "unknown"; a non-primitive type value makes jsonPrimitive
        // throw.
        val type = jsonObject["type"]?.jsonPrimitive?.content ?: "unknown"
        // Excluding type here means a decoded value re-encodes to the same keys.
        val additionalProperties = jsonObject.entries
            .filter { it.key != "type" }
            .associate { it.key to it.value }
        
        return EffectContentUnknown(
            contentType = type,
            additionalProperties = additionalProperties
        )
    }
    
    override fun serialize(encoder: Encoder, value: EffectContentUnknown) {
        val jsonEncoder = encoder as? JsonEncoder 
            ?: throw SerializationException("Expected JSON encoder")
        
        val jsonObject = buildJsonObject {
            // type is put first, so an additionalProperties entry with the same key would replace
            // it.
            put("type", JsonPrimitive(value.contentType))
            value.additionalProperties.forEach { (key, jsonValue) ->
                put(key, jsonValue)
            }
        }
        
        jsonEncoder.encodeJsonElement(jsonObject)
    }
}
