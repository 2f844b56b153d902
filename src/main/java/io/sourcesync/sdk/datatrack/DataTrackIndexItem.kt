package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Represents an item in a data track index.
 *
 * @property type The type of the index item
 * @property name An optional name for the index item
 * @property url An optional URL associated with the index item
 * @property manifest An optional manifest reference
 * @property created An optional creation timestamp
 * @property updated An optional update timestamp
 */
@Serializable
@JsonClassDiscriminator(discriminator = "_datatype")
data class DataTrackIndexItem(
    val type: String,
    val name: String? = null,
    val url: String? = null,
    val manifest: String? = null,
    val created: Long? = null,
    val updated: Long? = null,
)
