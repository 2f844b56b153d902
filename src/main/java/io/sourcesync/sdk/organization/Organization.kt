package io.sourcesync.sdk.organization

import kotlinx.serialization.Serializable

/**
 * Represents the Organization associated with the developer's system
 *
 * @property id the unique ID for this Organization
 */
@Serializable
data class Organization(val id: String)
