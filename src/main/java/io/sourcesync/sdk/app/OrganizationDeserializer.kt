/*
 * Reads an organization from JSON in either of two shapes, a bare id or a full object, so both
 * decode to the same type. Reading works only through a JSON decoder, and writing delegates to the
 * generated serializer.
 */
package io.sourcesync.sdk.app

import io.sourcesync.sdk.organization.Organization
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

object OrganizationDeserializer : KSerializer<Organization> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Organization", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Organization {
        if (decoder is JsonDecoder) {
            val element = decoder.decodeJsonElement()

            // A bare primitive is treated as just the organization id; content drops the JSON
            // quotes of a string primitive.
            return if (element is JsonPrimitive) {
                Organization(
                    id = element.content
                )
            } else {
                // Objects and arrays go through the generated serializer using the default Json
                // instance, not the decoder's own configuration.
                Json.decodeFromJsonElement(
                    Organization.serializer(), element
                )
            }
        } else {
            // Other formats are rejected because telling the two shapes apart needs the raw JSON
            // element.
            throw SerializationException("This class can be loaded only by Json")
        }
    }

    override fun serialize(encoder: Encoder, value: Organization) {
        Organization.serializer().serialize(encoder, value)
    }

}
