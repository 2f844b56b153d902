/*
 * Lets a field read a JSON number or numeric string as a double and truncate it toward zero into a
 * long; encoding writes the long unchanged.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.double

/**
 * Reads a number (or a numeric string in JSON) as a double and truncates it to a long.
 */
internal object DoubleToLongSerializer : KSerializer<Long> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("DoubleToLong", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): Long {
        // Only JSON decoding can inspect the raw element, so other formats fall back to
        // decodeDouble.
        return if (decoder is kotlinx.serialization.json.JsonDecoder) {
            val element = decoder.decodeJsonElement()
            when {
                element is kotlinx.serialization.json.JsonPrimitive &&
                        element.isString -> element.content.toDouble().toLong()
                element is kotlinx.serialization.json.JsonPrimitive -> element.double.toLong()
                else -> throw kotlinx.serialization.SerializationException(
                    "Unexpected JSON element $element")
            }
        } else {
            decoder.decodeDouble().toLong()
        }
    }

    override fun serialize(encoder: Encoder, value: Long) {
        // A decoded 12.9 is written back as 12.
        encoder.encodeLong(value)
    }
}
