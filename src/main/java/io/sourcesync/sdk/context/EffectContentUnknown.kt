/*
 * Holds effect content whose 'type' is anything but "activation", as chosen by
 * EffectContentSerializer, keeping that type string and a map of extra JSON properties that
 * defaults to empty.
 */
package io.sourcesync.sdk.context

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = EffectContentUnknownSerializer::class)
@SerialName("unknown")
data class EffectContentUnknown(
    @SerialName("type")
    override val contentType: String,
    override val additionalProperties: Map<String, JsonElement> = emptyMap()
) : EffectContent()
