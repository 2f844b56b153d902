/*
 * Reads a JSON array of effect content by handing each element to EffectContentSerializer, which
 * picks the subclass from that element's 'type' field.
 */
package io.sourcesync.sdk.context

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Custom serializer for list of effect content
class EffectContentListSerializer : KSerializer<List<EffectContent>> {
    private val listSerializer = ListSerializer(EffectContentSerializer())
    /**
     * Reused from the list serializer so the format sees a plain array of elements.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): List<EffectContent> {
        return listSerializer.deserialize(decoder)
    }

    override fun serialize(encoder: Encoder, value: List<EffectContent>) {
        listSerializer.serialize(encoder, value)
    }
}
