package io.sourcesync.sdk.experience

import io.sourcesync.sdk.content.Activation
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Typed model of the experience index data payload.
 *
 * Every field is optional and defaults to `null` when absent.
 */
@Serializable
public data class ExperienceIndexData(
    val build: Build? = null,
    val config: ExperienceIndexConfig? = null,
    /** Open sub-document, kept as raw JSON. */
    val settings: JsonObject? = null,
    val activations: List<Activation>? = null,
    val distribution: Distribution? = null,
    val production: Production? = null,
    val property: ResourceInfo? = null,
    val organization: ResourceInfo? = null,
    val domain: ResourceInfo? = null,
    val defaultMediaUri: String? = null,
) {
    /** Build information; `version` and `target` are required keys, `mode` is optional. */
    @Serializable
    public data class Build(
        val version: String?,
        val target: String?,
        val mode: String? = null,
    )
}
