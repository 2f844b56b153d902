package io.sourcesync.sdk.context

import io.sourcesync.sdk.content.Instance
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNames

/**
 * Activation effect content, serialized under the "activation" name.
 *
 * @param contentType Content type identifier, serialized as "type"
 * @param activationId The activation ID, read from either "id" or "activationId"
 * @param instance The Instance object containing the activation configuration
 * @param additionalProperties Additional properties, empty by default
 */
@Serializable
@SerialName("activation")
data class EffectContentActivation(
    @SerialName("type")
    override val contentType: String,

    @JsonNames("id", "activationId")
    val activationId: Long,

    val instance: Instance,

    override val additionalProperties: Map<String, JsonElement> = emptyMap()
) : EffectContent()
