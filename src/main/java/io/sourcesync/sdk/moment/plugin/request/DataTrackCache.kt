/*
 * Maps each media identifier to a prefixed string key in an InMemoryKache whose values are trees,
 * Deferred trees or Throwables. get converts each stored kind into a result: a tree is returned, a
 * Deferred is awaited, a Throwable is thrown and a missing key gives null.
 */
package io.sourcesync.sdk.moment.plugin.request

import com.mayakapps.kache.InMemoryKache
import io.sourcesync.sdk.media.MediaIdentifierResolved
import io.sourcesync.sdk.moment.util.DataTrackIntervalTree
import kotlinx.coroutines.Deferred

/**
 * In-memory cache of data track trees, pending fetches and fetch failures, keyed by media identifier.
 */
class DataTrackCache(
    private val cache: InMemoryKache<String, Any> = InMemoryKache(
        maxSize = 100 * 1024 * 1024,
    ),
) {

    data class Options(
        val maxSize: Long,
    )

    suspend fun get(key: MediaIdentifierResolved): DataTrackIntervalTree? {
        val keyString = createKey(key)
        return when (val result = cache.getIfAvailable(keyString)) {
            is DataTrackIntervalTree -> result
            is Deferred<*> -> @Suppress("UNCHECKED_CAST") (result as Deferred<DataTrackIntervalTree>).await()
            is Throwable -> throw result
            null -> null
            else -> throw IllegalStateException("Unknown cache value type: ${result::class}")
        }
    }

    suspend fun set(key: MediaIdentifierResolved, value: Deferred<DataTrackIntervalTree>) {
        val keyString = createKey(key)
        cache.put(keyString, value)
    }

    suspend fun set(key: MediaIdentifierResolved, value: DataTrackIntervalTree) {
        val keyString = createKey(key)
        cache.put(keyString, value)
    }

    suspend fun set(key: MediaIdentifierResolved, value: Throwable) {
        val keyString = createKey(key)
        cache.put(keyString, value)
    }

    fun has(key: MediaIdentifierResolved): Boolean {
        val keyString = createKey(key)
        // A stored failure or pending Deferred also counts as present, so has can return true
        // while get throws or suspends.
        return cache.getIfAvailable(keyString) != null
    }

    private fun createKey(query: MediaIdentifierResolved): String {
        // The prefixes keep the two identifier kinds apart, so mediaId "a" and extMediaId "a"
        // become mediaId:a and extMediaId:a.
        return when (query) {
            is MediaIdentifierResolved.MediaId -> "mediaId:${query.mediaId}"
            is MediaIdentifierResolved.ExtMediaId -> "extMediaId:${query.extMediaId}"
        }
    }

    suspend fun clear() {
        cache.clear()
    }
}
