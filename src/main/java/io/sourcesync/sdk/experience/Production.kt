/*
 * Holds a production decoded from JSON; id has no default, so input must include it, even as null.
 */
package io.sourcesync.sdk.experience

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Production(
    val id: Long?,
    val name: String? = null,
    val settings: JsonObject? = null
) {

}
