/*
 * Turns a JSON data track into a typed DataTrack, choosing the concrete class from the `type`
 * string inside the `defaults` object. It reads `v`, `defaults` and `items` from the raw JSON
 * object, then decodes every item with the payload type that matches the track's type. Any other
 * type, or a missing one, yields a JsonDataTrack whose items keep raw JsonElement payloads. Only
 * decoding is supported.
 */
package io.sourcesync.sdk.datatrack

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

/**
 * Deserializer for [DataTrack]
 * Decodes JSON into the appropriate [DataTrack] object based on the `type`
 * property of the `defaults` object in the JSON object
 */
internal class DataTrackDeserializer : KSerializer<DataTrack<*>> {

    /**
     * The log tag comes from the runtime class name, and falls back to "UnknownClass" when that
     * name is null.
     */
    private val logger =
        Logger(loggerConfigInit(platformLogWriter()), this::class.simpleName ?: "UnknownClass")

    /**
     * The descriptor is taken from DataTrackImpl with a JsonElement payload, because the concrete
     * shape is only known after `type` is read.
     */
    override val descriptor: SerialDescriptor =
        DataTrackImpl.serializer(JsonElement.serializer()).descriptor

    override fun deserialize(decoder: Decoder): DataTrack<*> {
        // Any non-JSON decoder fails here with IllegalStateException, because the steps below need
        // the raw JsonElement tree.
        check(decoder is JsonDecoder) { "Can only deserialize JSON" }

        val jsonObj = decoder.decodeJsonElement().jsonObject
        // This keeps the caller's Json configuration but turns on ignoreUnknownKeys, so extra
        // fields in `defaults` or in items do not make decoding fail.
        val json = Json(decoder.json) { ignoreUnknownKeys = true }

        // `v` becomes null when it is absent or is not an integer literal, for example "2.5".
        val v = jsonObj["v"]?.jsonPrimitive?.intOrNull
        val defaults: DataTrackDefaults? =
            jsonObj["defaults"]?.let {
                json.decodeFromJsonElement<DataTrackDefaults>(json.serializersModule.serializer(), it)
            }
        // A missing `items` gives an empty list, but a non-array `items` throws from jsonArray.
        val items =
            jsonObj["items"]?.jsonArray ?: listOf()

        // `type` comes from the raw object, not from the decoded defaults, and is read through
        // content, so `"type": 5` gives "5". It is null when `defaults` or `type` is missing.
        val type =
            jsonObj["defaults"]?.jsonObject?.get("type")?.jsonPrimitive?.content

        logger.v { "Deserializing data track with type: $type" }

        // The match is exact and case-sensitive, so "Transcript" falls through to the generic
        // JsonDataTrack branch.
        return if ("transcript" == type) {
            DataTrackStandardTranscript(
                v,
                defaults,
                items.map {
                    json.decodeFromJsonElement<
                            DataTrackItemImpl<DataTrackStandardTranscriptData>
                            >(json.serializersModule.serializer(), it)
                },
            )
        } else if ("content-safety" == type) {
            DataTrackStandardCategoryContentSafety(
                v,
                defaults,
                items.map {
                    json.decodeFromJsonElement<
                            DataTrackItemImpl<List<DataTrackStandardCategoryContentSafetyDataItem>>
                            >(json.serializersModule.serializer(), it)
                },
            )
        } else if ("keyword" == type) {
            DataTrackStandardKeyword(
                v,
                defaults,
                items.map {
                    json.decodeFromJsonElement<
                            DataTrackItemImpl<List<DataTrackStandardKeywordDataItem>>
                            >(json.serializersModule.serializer(), it)
                },
            )
        } else if ("category" == type) {
            DataTrackStandardCategory(
                v,
                defaults,
                items.map {
                    json.decodeFromJsonElement<
                            DataTrackItemImpl<List<DataTrackStandardCategoryDataItem>>
                            >(json.serializersModule.serializer(), it)
                },
            )
        } else if ("sentiment" == type) {
            DataTrackStandardSentiment(
                v,
                defaults,
                items.map {
                    json.decodeFromJsonElement<
                            DataTrackItemImpl<DataTrackStandardSentimentData>
                            >(json.serializersModule.serializer(), it)
                },
            )
        } else if ("chapter" == type) {
            DataTrackStandardChapter(
                v,
                defaults,
                items.map {
                    json.decodeFromJsonElement<
                            DataTrackItemImpl<DataTrackStandardChapterData>
                            >(json.serializersModule.serializer(), it)
                },
            )
        } else {
            // This branch also handles a null `type`, and each item's data stays as an undecoded
            // JsonElement.
            logger.d { "Unknown data track type: $type" }
            JsonDataTrack(
                v,
                defaults,
                items.map {
                    json.decodeFromJsonElement<
                            DataTrackItemImpl<JsonElement>
                            >(json.serializersModule.serializer(), it)
                },
            )
        }
    }

    /**
     * Encoding any DataTrack through this serializer throws NotImplementedError.
     */
    override fun serialize(encoder: Encoder, value: DataTrack<*>) {
        throw NotImplementedError("Serialization not implemented")
    }
}
