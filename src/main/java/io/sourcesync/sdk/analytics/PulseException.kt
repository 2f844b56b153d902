package io.sourcesync.sdk.analytics

/**
 * Base exception class for all Pulse-related exceptions
 */
sealed class PulseException : RuntimeException {
    /**
     * Sealed, so every Pulse exception type is declared in this package.
     */
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable?) : super(message, cause)
}
