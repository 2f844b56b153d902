/*
 * Fetches data tracks over HTTP: a query becomes an index URL, the index is downloaded, and each
 * index item that has a url is resolved against that index URL, downloaded and decoded by type. A
 * non-success status at either step throws DataTrackFetchException and aborts the whole fetch.
 */
package io.sourcesync.sdk.moment.plugin.request

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.datatrack.DataTrackDeserializer
import io.sourcesync.sdk.datatrack.DataTrackIndex
import io.sourcesync.sdk.datatrack.DataTrackIndexItem
import io.sourcesync.sdk.moment.DataTrackQuery
import io.sourcesync.sdk.utils.resolveUrl
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Simple DataTrack client that fetches datatracks from a url.
 * Example query: { mediaId: <mediaId>, start: 0, duration: 1000 }
 */
class SimpleDataTrackClient(
    private val indexUrlTpl: String,
    private val indexUrlTplWithExtMediaId: String,
    private val httpClient: HttpClient,
    store: DataTrackCache = DataTrackCache()
) : BaseDataTrackClient(store) {
    /**
     * mediaId wins when both ids are set, and only extMediaId is path-encoded. For example,
     * "{mediaId}/{start}/{duration}" with mediaId "m1", start 0 and duration 1000 gives
     * "m1/0/1000". A query with neither id throws.
     */
    private fun formatUrl(query: DataTrackQuery): String {
        if (query.mediaId != null) {
            return indexUrlTpl
                .replace("{mediaId}", query.mediaId)
                .replace("{start}", query.start.toString())
                .replace("{duration}", query.duration.toString())
        } else if (query.extMediaId != null) {
            return indexUrlTplWithExtMediaId
                .replace("{extMediaId}", query.extMediaId.encodeURLPathPart())
                .replace("{start}", query.start.toString())
                .replace("{duration}", query.duration.toString())
        }
        throw IllegalArgumentException("Invalid query")
    }

    /**
     * Items are fetched one after another in index order. A single failing item throws, so tracks
     * already fetched are not returned.
     */
    override suspend fun fetchDataTracks(query: DataTrackQuery): List<DataTrack<*>> {
        val index = this.fetchIndex(query)
        // fetch data tracks
        return index.items.mapNotNull { item ->
            this.fetchDataTracksByIndexItem(item, query)
        }
    }

    private suspend fun fetchDataTracksByIndexItem(indexItem: DataTrackIndexItem, query: DataTrackQuery): DataTrack<*>? {
        // Items without a url are dropped by the mapNotNull in fetchDataTracks, not treated as
        // errors.
        if (indexItem.url == null) {
            return null
        }
        // The index URL is rebuilt so that a relative item url resolves against the same base the
        // index was fetched from.
        val indexUrl = this.formatUrl(query)
        val url = resolveUrl(indexItem.url, indexUrl)
        val response = httpClient.get(url)
        if (!response.status.isSuccess()) {
            throw DataTrackFetchException("Failed to fetch data track. Status: ${response.status.value}")
        }
        // Decoded by type, as the CDN client does; a body that is not a track fails the fetch.
        return Json.decodeFromJsonElement(DataTrackDeserializer(), response.body<JsonElement>())
    }

    private suspend fun fetchIndex(query: DataTrackQuery): DataTrackIndex {
        val url = this.formatUrl(query)
        val response = httpClient.get(url)
        if (!response.status.isSuccess()) {
            throw DataTrackFetchException("Failed to fetch index. Status: ${response.status.value}")
        }
        return response.body<DataTrackIndex>()
    }
}
