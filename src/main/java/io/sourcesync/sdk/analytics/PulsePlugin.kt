package io.sourcesync.sdk.analytics

/**
 * Interface for analytics plugins
 */
interface PulsePlugin {
    /**
     * Suspending, so a plugin can do I/O without blocking the caller's thread.
     */
    suspend fun track(event: TrackEvent)
}
