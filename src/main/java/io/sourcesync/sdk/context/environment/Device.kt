/*
 * Serializable record of optional device type, OS, browser and user agent.
 */
package io.sourcesync.sdk.context.environment

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding omit any field.
 */
@Serializable
data class Device(
    val type: String? = null,

    val os: String? = null,

    val browser: String? = null,

    val userAgent: String? = null,
)
