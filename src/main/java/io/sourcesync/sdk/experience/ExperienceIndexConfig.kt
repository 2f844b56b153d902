/*
 * Describes how an experience index is read through kotlinx serialization: resource layers,
 * free-form settings, content descriptors and activation events, with defaults so most fields may
 * be absent.
 */
package io.sourcesync.sdk.experience

import io.sourcesync.sdk.content.Activation
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only data is required; events defaults to an empty list but stays null when explicitly given as
 * null.
 */
@Serializable
data class ExperienceIndexConfig(
    val data: ResourceLayers,
    /**
     * Experience settings as a free-form JSON object. Empty when absent.
     */
    val settings: JsonObject = JsonObject(emptyMap()),
    val content: Content = Content(),
    val events: List<Activation>? = listOf(),
) {
    /**
     * Every field is nullable with a null default, so an empty object decodes cleanly.
     */
    @Serializable
    data class Content(
        val cover: CoverContent? = null,
        val title: String? = null,
        val type: String? = null,
        val media: String? = null
    )

    @Serializable
    data class CoverContent(val url: String? = null)
}
