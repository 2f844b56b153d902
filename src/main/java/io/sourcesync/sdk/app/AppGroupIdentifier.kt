package io.sourcesync.sdk.app

/**
 * Identifier for app groups within an organization.
 */
data class AppGroupIdentifier(
    val organizationId: String? = null,
    val legacyOrganizationId: String? = null
)
