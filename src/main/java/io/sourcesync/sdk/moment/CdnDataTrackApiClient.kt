package io.sourcesync.sdk.moment

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import io.sourcesync.sdk.app.AppGroupIdentifier
import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.datatrack.DataTrackDeserializer
import io.sourcesync.sdk.datatrack.DataTrackIndex
import io.sourcesync.sdk.datatrack.DataTrackIndexItem
import io.sourcesync.sdk.media.MediaIdentifierResolved
import io.sourcesync.sdk.utils.resolveUrl
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class CdnDataTrackApiClient(
    mediaIdentifier: MediaIdentifierResolved,
    groupIdentifier: AppGroupIdentifier? = null,
    private val cdnApiClient: HttpClient
) {
    private val log = Logger(
        loggerConfigInit(platformLogWriter()),
        CdnDataTrackApiClient::class.simpleName ?: "UnknownClass"
    )

    /**
     * The path is built once, so an unusable identifier fails construction.
     */
    private val dataTracksPath: String = getDataTracksPath(mediaIdentifier, groupIdentifier)
    private val dataTrackDeserializer = DataTrackDeserializer()

    companion object {
        private fun getDataTracksPath(mediaIdentifier: MediaIdentifierResolved, groupIdentifier: AppGroupIdentifier?): String {
            return when (mediaIdentifier) {
                is MediaIdentifierResolved.MediaId -> getMediaIdDataTrackPath(mediaId = mediaIdentifier.mediaId)
                is MediaIdentifierResolved.ExtMediaId -> {
                    val orgId = groupIdentifier?.legacyOrganizationId
                        ?: throw IllegalArgumentException("To use external media ID, an appKey must be associated with an organization.")
                    getExtMediaIdDataTrackPath(orgId = orgId, extMediaId = mediaIdentifier.extMediaId)
                }
                else -> throw IllegalStateException("Invalid mediaIdentifier")
            }
        }

        private fun getMediaIdDataTrackPath(mediaId: String): String = "/media/by-media-id/${mediaId}/tracks"
        // Only the external id is path-encoded; orgId is inserted as given.
        private fun getExtMediaIdDataTrackPath(orgId: String, extMediaId: String): String =
            "/media/organization/${orgId}/by-external-id/${extMediaId.encodeURLPathPart()}/tracks"
    }

    private suspend fun fetchDataTrackIndex(): DataTrackIndex {
        val response = cdnApiClient.prepareRequest {
            url("${dataTracksPath}/index")
            method = HttpMethod.Get
        }.execute()

        return response.body<DataTrackIndex>()
    }

    private suspend fun fetchDataTracksByIndexItem(indexItem: DataTrackIndexItem): DataTrack<*>? {
        val url = if (indexItem.url != null) {
            // The trailing slash makes the tracks path the base for resolving the item url.
            resolveUrl(indexItem.url, "${dataTracksPath}/")
        } else if (indexItem.manifest != null) {
            // Manifest-based items are not fetched
            return null
        } else {
            // Items with neither url nor manifest are also skipped.
            return null
        }

        val response = cdnApiClient.prepareRequest {
            url(url)
            method = HttpMethod.Get
        }.execute()

        // A non-success status skips the item without raising an exception.
        if (!response.status.isSuccess()) {
            log.w { "Failed to fetch data track by index from ${url}. Status: ${response.status}" }
            return null
        }

        val responseBody = response.body<JsonElement>()
        return Json.decodeFromJsonElement(dataTrackDeserializer, responseBody)
    }

    /**
     * A supplied index skips the index request. Items are fetched one at a time in index order.
     * Skipped or failed items are left out, and an empty index gives an empty list.
     */
    suspend fun fetchDataTracks(index: DataTrackIndex? = null): List<DataTrack<*>> {
        // Unlike item fetches, an index failure is not caught and propagates to the caller.
        val dataTrackIndex = index ?: fetchDataTrackIndex()
        val fetchedTracks = mutableListOf<DataTrack<*>>()

        for (indexItem in dataTrackIndex.items) {
            try {
                fetchDataTracksByIndexItem(indexItem)?.let { dataTrack ->
                    fetchedTracks.add(dataTrack)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic catch below never swallows coroutine
                // cancellation. Any other failure skips only this item.
                throw e
            } catch (e: Exception) {
                log.w(e) { "Failed to fetch data track for item: $indexItem" }
            }
        }
        return fetchedTracks
    }
}
