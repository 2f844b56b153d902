package io.sourcesync.sdk.analytics

/**
 * Builder-style API for setting the error handler
 */
fun PulseConfig.onError(block: (Throwable) -> Unit) {
    // Replaces any handler set earlier; only the last one applies.
    onError = block
}
