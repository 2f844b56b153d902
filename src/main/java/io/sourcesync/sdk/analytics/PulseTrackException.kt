package io.sourcesync.sdk.analytics

/**
 * Exception thrown when tracking an event fails
 */
class PulseTrackException(message: String, cause: Throwable) : 
    PulseException(message, cause)
