/*
 * Holds an environment description of optional distribution, production, media, audience and
 * device sections, plus extra JSON values, serializable with kotlinx.serialization.
 */
package io.sourcesync.sdk.context.environment

import io.sourcesync.sdk.experience.Distribution
import io.sourcesync.sdk.experience.Production
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, null or an empty map, so decoding accepts input that omits any of
 * them.
 */
@Serializable
data class Environment(
    var distribution: Distribution? = null,
    var production: Production? = null,
    var media: Media? = null,
    var audience: Audience? = null,
    var device: Device? = null,
    val additionalProperties: MutableMap<String, JsonElement> = mutableMapOf(),
)
