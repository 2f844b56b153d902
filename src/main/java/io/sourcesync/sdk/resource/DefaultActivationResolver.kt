package io.sourcesync.sdk.resource

import com.mayakapps.kache.InMemoryKache

import io.sourcesync.sdk.content.Activation
import kotlinx.coroutines.CancellationException

/**
 * Default implementation of [ActivationResolver]  that resolves activations
 * using a Source API client with caching for performance.
 *
 * @param apiClient client for communicating with the Source API
 * @param cache optional cache for storing resolved activations
 */
class DefaultActivationResolver(
    private val apiClient: SourceApiClient,
    private val cache: InMemoryKache<String, Activation> = InMemoryKache(100 * 1024 * 1024)
) : ActivationResolver {

    override suspend fun resolve(activationId: Long): Activation {
        val cacheKey = activationId.toString()
        
        // A cache hit returns without any API call, so a cached activation is never refreshed
        // while it stays in the cache.
        cache.getIfAvailable(cacheKey)?.let { return it }

        return try {
            val activation = apiClient.getActivation(activationId.toString())
            // Only successful results are cached, so a failed lookup is retried on the next call.
            cache.put(cacheKey, activation)
            activation

        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Every other failure, such as a missing activation, is rethrown wrapped in
            // ActivationResolveException, so callers see one exception type.
            throw ActivationResolver.ActivationResolveException("Failed to resolve activation", e)
        }
    }
}
