/*
 * Holds an app key's decoded data (a JSON value, an organization decoded by
 * OrganizationDeserializer, a legacy organization id and a name), with every field optional.
 */
package io.sourcesync.sdk.app

import io.sourcesync.sdk.organization.Organization
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonObject

@Serializable
data class AppKeyPayload(
    val value: JsonObject? = JsonObject(emptyMap()),
    @Serializable(with = OrganizationDeserializer::class) val organization: Organization? = null,
    @JsonNames("legacy_org_id", "legacyOrgId") val legacyOrganizationId: String? = null,
    val name: String? = null
) {
    companion object {
        @JvmStatic
        fun empty(): AppKeyPayload {
            // Every default applies, so value is an empty JSON object rather than null, while the
            // other fields are null.
            return AppKeyPayload()
        }
    }
}
