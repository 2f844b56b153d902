/*
 * Pairs a strategy id with an arbitrary JSON value that stays undecoded.
 */
package io.sourcesync.sdk.context

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Strategy(
    val id: String,
    val value: JsonElement
)
