package io.sourcesync.sdk.context

import io.sourcesync.sdk.content.Activation
import io.sourcesync.sdk.content.Instance
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Resolved activation effect content
@Serializable
@SerialName("activation-resolved")
data class EffectContentActivationResolved(
    @SerialName("type")
    override val contentType: String,
    val activation: Activation,
    val instance: Instance,
    override val additionalProperties: Map<String, JsonElement> = emptyMap()
) : EffectContent()
