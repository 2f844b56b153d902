package io.sourcesync.sdk.analytics

/**
 * Exception thrown when attempting operations on a closed Pulse instance
 */
class PulseClosedException : PulseException("Pulse is closed and cannot accept new events")
