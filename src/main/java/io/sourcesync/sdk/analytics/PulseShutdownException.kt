package io.sourcesync.sdk.analytics

/**
 * Exception thrown when shutdown timeout is exceeded
 */
class PulseShutdownException(message: String, cause: Throwable? = null) : 
    PulseException(message, cause)
