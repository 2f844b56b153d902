package io.sourcesync.sdk.datatrack

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

// DataTrack interface
@Serializable(with = DataTrackDeserializer::class)
sealed interface DataTrack<TData> {
    /**
     * Sealed interface, so every concrete track type lives in this module and
     * DataTrackDeserializer can pick among them.
     */
    val v: Int?
    val defaults: DataTrackDefaults?
    val items: List<DataTrackItem<TData>>

    companion object {
        // The item type serializer is not used; DataTrackDeserializer handles every data type.
        fun <TData> serializer(typeSerial0: KSerializer<TData>): KSerializer<DataTrack<TData>> {
            // The cast is unchecked because one DataTrackDeserializer instance serves every TData.
            @Suppress("UNCHECKED_CAST")
            return DataTrackDeserializer() as KSerializer<DataTrack<TData>>
        }
    }
}
