/*
 * Holds a serializable resource whose string id must appear in JSON, while name may be omitted.
 */
package io.sourcesync.sdk.experience

import kotlinx.serialization.Serializable

@Serializable
data class ResourceInfo(
    val id: String?,
    val name: String? = null
) {
}
