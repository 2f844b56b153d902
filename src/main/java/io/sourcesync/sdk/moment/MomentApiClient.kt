/*
 * Looks up media records on a content API using a hash of the media URL, and creates data-track
 * clients that share the same HttpClient and optional group identifier. A URL lookup hashes the
 * URL and then does the hash lookup. The hash lookup sends a GET to a relative path and decodes a
 * successful reply into MediaResponse.
 */
package io.sourcesync.sdk.moment

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.sourcesync.sdk.app.AppGroupIdentifier
import io.sourcesync.sdk.media.MediaIdentifierResolved
import io.sourcesync.sdk.media.toMediaUrlHash
import kotlinx.serialization.Serializable

class MomentApiClient(
    private val groupIdentifier: AppGroupIdentifier? = null,
    private val contentApiClient: HttpClient
) {
    private val log: Logger = Logger(loggerConfigInit(platformLogWriter()), MomentApiClient::class.simpleName ?: "UnknownClass")

    /**
     * Every field defaults to null, so keys missing from the reply decode without error.
     */
    @Serializable
    data class MediaResponse(
        val mediaId: String? = null,
        val mediaUrl: String? = null,
        val mediaUrlHash: String? = null
    )

    suspend fun fetchMediaIdByUrl(url: String): MediaResponse? {
        return fetchMediaIdByUrlHash(url.toMediaUrlHash())
    }

    suspend fun fetchMediaIdByUrlHash(hash: String): MediaResponse? {

        val apiRequest = HttpRequestBuilder().apply {
            url("/media/by-url-hash/${hash}")
            method = HttpMethod.Get
        }

        val res: HttpResponse = HttpStatement(apiRequest, contentApiClient).execute()

        // A non-success status is logged and returns null instead of throwing. Exceptions from
        // execute are not caught here.
        if (!res.status.isSuccess()) {
            log.e("Error fetching media ID: $res. Hash: $hash Status: ${res.status}")
            return null
        }

        // The reply is decoded as MediaResponse, the type inferred from the return type.
        return res.body()

    }

    /**
     * Each call builds a new client from the given identifier plus this instance's group
     * identifier and HttpClient.
     */
    fun dataTracks(
        identifier: MediaIdentifierResolved
    ): CdnDataTrackApiClient {
        return CdnDataTrackApiClient(identifier, groupIdentifier, contentApiClient)
    }

}
