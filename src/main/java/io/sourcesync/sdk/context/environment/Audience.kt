/*
 * Serializable holder for optional geolocation as string-keyed raw JSON elements, null when
 * absent.
 */
package io.sourcesync.sdk.context.environment

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Audience(
     val geolocation: Map<String, JsonElement>? = null
)
