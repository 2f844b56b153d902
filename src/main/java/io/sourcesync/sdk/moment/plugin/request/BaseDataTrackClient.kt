/*
 * Answers time-window queries over data tracks by resolving the query's media identifier and
 * reusing a cached interval tree or building one from the subclass's fetchDataTracks. It then
 * searches that tree with the padded window. Both built trees and fetch failures are written to
 * the shared cache under the identifier.
 */
package io.sourcesync.sdk.moment.plugin.request

import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.media.MediaIdentifierResolved
import io.sourcesync.sdk.moment.DataTrackQuery
import io.sourcesync.sdk.moment.TimeInterval
import io.sourcesync.sdk.moment.util.DataTrackIntervalTree
import io.sourcesync.sdk.moment.util.DataTrackTreeNodeData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class BaseDataTrackClient(private val store: DataTrackCache = DataTrackCache()) : DataTrackClient {

    class DataTrackFetchException(message: String, cause: Throwable? = null) : Exception(message, cause)

    abstract suspend fun fetchDataTracks(query: DataTrackQuery): List<DataTrack<*>>

    override suspend fun request(query: DataTrackQuery): List<DataTrackTreeNodeData<*>> {
        /**
         * Example: start 10000, duration 5000, lookBehind 1000 and lookAhead 2000 search
         * TimeInterval(9000, 8000); a null padding counts as 0.
         */
        val tree = getDataTrackTree(query)
        // The window is widened backwards by lookBehind, so its length grows by lookBehind as well
        return tree.search(
            TimeInterval(
                query.start - (query.lookBehind ?: 0L),
                query.duration + (query.lookAhead ?: 0L) + (query.lookBehind ?: 0L)
            )
        )
    }

    private suspend fun getDataTrackTree(query: DataTrackQuery): DataTrackIntervalTree {
        val identifier = MediaIdentifierResolved.fromQuery(query)
        // If a failure is cached for this media, store.get rethrows the original error, so that
        // media is not fetched again.
        val existing = store.get(identifier)
        if (existing != null) {
            return existing
        }

        val scope = CoroutineScope(Dispatchers.Default)
        val future = scope.async {
            try {
                val result = DataTrackIntervalTree(fetchDataTracks(query))
                store.set(identifier, result)
                result
            } catch (t: Throwable) {
                // Storing the failure makes later requests fail at once, while this caller gets it
                // wrapped in DataTrackFetchException through await.
                store.set(identifier, t)
                throw DataTrackFetchException("Failed to fetch data tracks", t)
            }
        }

        return future.await()
    }
}
