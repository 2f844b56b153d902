package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * DataTrack with untyped items.
 */
@Serializable
data class JsonDataTrack(

    override val v: Int? = null,

    override val defaults: DataTrackDefaults? = null,

    override val items: List<DataTrackItem<JsonElement>>

) : DataTrack<JsonElement>
