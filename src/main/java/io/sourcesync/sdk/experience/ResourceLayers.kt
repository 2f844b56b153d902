/*
 * Serializable holder pairing a required Distribution with four optional, nullable layers.
 */
package io.sourcesync.sdk.experience

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent when decoding; distribution must be present.
 */
@Serializable
data class ResourceLayers(
    val distribution: Distribution,
    val production: Production? = null,
    val property: ResourceInfo? = null,
    val organization: ResourceInfo? = null,
    val domain: ResourceInfo? = null,
)
