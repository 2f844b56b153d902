/*
 * Holds optional media identifiers, URL and duration for kotlinx serialization.
 */
package io.sourcesync.sdk.context.environment

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to null through each property's default.
 */
@Serializable
data class Media(
    val url: String? = null,
    val urlHash: String? = null,
    val mediaId: String? = null,
    val extMediaId: String? = null,
    val duration: Long? = null
)
