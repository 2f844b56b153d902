/*
 * Fetches experience index data and activations over HTTP and decodes the JSON bodies into model
 * types. getExperienceIndexData dispatches on the identifier variant to the distribution or
 * production lookup. The distribution lookup uses the clientId route, which needs the organization
 * ID from app.keyPayload, or else the id route; both go through app.apiClient, while production
 * lookups use app.legacyApiClient. Every request turns a 404 into ResourceNotFoundException, logs
 * the status and a truncated body, and logs then rethrows any failure. getActivation unwraps a
 * status/code/data envelope and takes the first element when data is an array.
 */
package io.sourcesync.sdk.resource

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.sourcesync.sdk.app.PlatformApp
import io.sourcesync.sdk.content.Activation
import io.sourcesync.sdk.experience.DistributionIdentifier
import io.sourcesync.sdk.experience.ExperienceIdentifier
import io.sourcesync.sdk.experience.ExperienceIndexData
import io.sourcesync.sdk.experience.ProductionIdentifier
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

class DefaultSourceApiClient(private val app: PlatformApp) : SourceApiClient {

    /**
     * The tag falls back to a fixed string when simpleName is null, as it is for anonymous or
     * local classes.
     */
    private val log = Logger(
        config = loggerConfigInit(platformLogWriter()),
        tag = DefaultSourceApiClient::class.simpleName ?: "UnknownClass"
    )

    override suspend fun getExperienceIndexData(identifier: ExperienceIdentifier): ExperienceIndexData {
        log.d { "Getting experience index data for identifier: $identifier" }
        
        // Each matched branch returns, so the lines after this block run only when identifier
        // matches neither variant.
        when (identifier) {
            is ExperienceIdentifier.DistributionId -> {
                return getDistributionIndexData(identifier.distId)
            }
            is ExperienceIdentifier.ProductionId -> {
                return getProductionIndexData(identifier.prodId)
            }
        }
        
        val errorMsg = "Could not resolve experience index data with identifier: $identifier"
        log.e { errorMsg }
        throw SourceApiClient.SourceApiClientException(errorMsg)
    }

    override suspend fun getDistributionIndexData(query: DistributionIdentifier): ExperienceIndexData {
        // Destructuring is positional: the first component becomes id and the second becomes
        // clientId.
        val (id, clientId) = query

        log.d { "Getting distribution index data for id: $id, clientId: $clientId" }

        // When both are set, clientId wins and id is ignored.
        if (clientId != null) {
            // Strip quote characters from the organization ID
            val orgId = app.keyPayload.organization?.id?.replace("\"", "")
                ?: run {
                    // A missing organization or organization ID fails here, before any request is
                    // sent.
                    val errorMsg = "Organization ID is required"
                    log.e { errorMsg }
                    throw IllegalStateException(errorMsg)
                }
                
            val requestUrl = "/experience/redirect/data?clientId=$clientId&organizationId=$orgId"
            log.d { "API Request: GET $requestUrl" }
            
            try {
                val res = app.apiClient.get(requestUrl)
                log.d { "API Response status: ${res.status.value}" }
                
                // Only 404 is mapped to not-found; any other status falls through to body
                // decoding.
                if (res.status == HttpStatusCode.NotFound) {
                    val errorMsg = "Could not resolve experience index data with identifier: $query"
                    log.e { "$errorMsg (404 Not Found)" }
                    throw SourceApiClient.ResourceNotFoundException(errorMsg)
                }
                
                val body = res.body<ExperienceIndexData>()
                // The preview is capped at 500 characters, with "..." appended when longer, so an
                // 800-character body logs its first 500 characters plus "...".
                log.d { "API Response body: ${body.toString().take(500)}${if (body.toString().length > 500) "..." else ""}" }
                return body
            } catch (e: Exception) {
                log.e(e) { "Error fetching distribution index data: ${e.message}" }
                throw e
            }
        } else if (id != null) {
            val requestUrl = "/experience/$id/data"
            log.d { "API Request: GET $requestUrl" }
            
            try {
                val res = app.apiClient.get(requestUrl)
                log.d { "API Response status: ${res.status.value}" }
                
                if (res.status == HttpStatusCode.NotFound) {
                    val errorMsg = "Could not resolve experience index data with identifier: $query"
                    log.e { "$errorMsg (404 Not Found)" }
                    throw SourceApiClient.ResourceNotFoundException(errorMsg)
                }
                
                val body = res.body<ExperienceIndexData>()
                log.d { "API Response body: ${body.toString().take(500)}${if (body.toString().length > 500) "..." else ""}" }
                return body
            } catch (e: Exception) {
                log.e(e) { "Error fetching experience data: ${e.message}" }
                throw e
            }
        } else {
            val errorMsg = "Could not resolve experience index data with identifier: $query"
            log.e { errorMsg }
            throw IllegalArgumentException(errorMsg)
        }
    }

    override suspend fun getProductionIndexData(identifier: ProductionIdentifier): ExperienceIndexData {
        log.d { "Getting production index data for identifier: $identifier" }
        
        // require throws IllegalArgumentException when id is null, before any request is built.
        require(identifier.id != null) { "Production ID is required" }
        
        val requestUrl = "/productions/${identifier.id}/preview/data"
        log.d { "API Request: GET $requestUrl" }
        
        try {
            // Production previews go through the legacy client, unlike the other lookups in this
            // class.
            val res = app.legacyApiClient.get(requestUrl)
            log.d { "API Response status: ${res.status.value}" }
            
            if (res.status == HttpStatusCode.NotFound) {
                val errorMsg = "Could not resolve experience index data with identifier: $identifier"
                log.e { "$errorMsg (404 Not Found)" }
                throw SourceApiClient.ResourceNotFoundException(errorMsg)
            }
            
            val body = res.body<ExperienceIndexData>()
            log.d { "API Response body: ${body.toString().take(500)}${if (body.toString().length > 500) "..." else ""}" }
            return body
        } catch (e: Exception) {
            log.e(e) { "Error fetching production index data: ${e.message}" }
            throw e
        }
    }

    /**
     * The envelope wraps a payload with a status string and a numeric code; getActivation decodes
     * it with a JsonElement payload.
     */
    @Serializable
    internal data class PlatformResponse<out TData>(
        val status: String,
        val code: Int,
        val data: TData
    )

    override suspend fun getActivation(id: String): Activation {
        val requestUrl = "/activations/$id"
        log.d { "API Request: GET $requestUrl" }
        
        try {
            val res = app.apiClient.get(requestUrl)
            log.d { "API Response status: ${res.status.value}" }
            
            if (res.status == HttpStatusCode.NotFound) {
                val errorMsg = "Could not resolve activation with ID: $id"
                log.e { "$errorMsg (404 Not Found)" }
                throw SourceApiClient.ResourceNotFoundException(errorMsg)
            }
            
            // Decoding data as JsonElement lets the payload be either a single object or an array.
            val platformRes: PlatformResponse<JsonElement> = res.body()
            log.d { "API Response body: ${platformRes.toString().take(500)}${if (platformRes.toString().length > 500) "..." else ""}" }
            
            // Success requires status to be exactly "success" and data not to be an empty array; a
            // non-array payload passes the second check.
            if (platformRes.status == "success" && 
                !(platformRes.data is JsonArray && platformRes.data.isEmpty())) {
                
                // For an array only the first element is used, so [a, b] decodes a and drops b.
                val first = if (platformRes.data is JsonArray) {
                    platformRes.data.first()
                } else {
                    platformRes.data
                }
                
                try {
                    // Decoding uses the app's shared Json configuration on the already-parsed
                    // element.
                    val activation = app.json.decodeFromJsonElement(Activation.serializer(), first)
                    log.d { "Successfully decoded activation: ${activation.id}" }
                    return activation
                } catch (e: Exception) {
                    log.e(e) { "Error decoding activation: ${e.message}" }
                    throw e
                }
            } else {
                val errorMsg = "Error resolving activation: $platformRes. Status: ${platformRes.status} Data: ${platformRes.data}"
                log.e { errorMsg }
                // The log keeps the full envelope, while the thrown message carries only the
                // requested ID.
                throw SourceApiClient.ResourceNotFoundException("Could not resolve activation with ID: $id")
            }
        } catch (e: Exception) {
            log.e(e) { "Error fetching activation: ${e.message}" }
            throw e
        }
    }

}
