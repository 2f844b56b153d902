/*
 * Holds optional raw JSON settings objects for several scopes, each decoded as an untyped object.
 */
package io.sourcesync.sdk.experience

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every field defaults to null, so a missing key still decodes.
 */
@Serializable
internal data class ResourceSettings(
    val distribution: JsonObject? = null,
    val production: JsonObject? = null,
    val property: JsonObject? = null,
    val organization: JsonObject? = null,
    val domain: JsonObject? = null,
)
