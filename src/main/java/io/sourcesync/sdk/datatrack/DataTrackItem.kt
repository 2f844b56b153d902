/*
 * Defines the common fields of a data track item, with the payload type given by TData; as a
 * sealed serializable interface, its implementations are chosen during JSON decoding by the
 * "_datatype" field.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Represents an item in a data track.
 */
@Serializable
@JsonClassDiscriminator("_datatype")
sealed interface DataTrackItem<TData : Any?> {
    @Serializable(with = DoubleToLongSerializer::class)
    val start: Long?

    @Serializable(with = DoubleToLongSerializer::class)
    val end: Long?

    @Serializable(with = DoubleToLongSerializer::class)
    val duration: Long?

    val name: String?

    val score: Double?

    val type: String?

    val source: String?

    val refs: DataTrackItemRefs?

    val data: TData
}
