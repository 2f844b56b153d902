package io.sourcesync.sdk.analytics

/**
 * Exception thrown when plugin processing fails
 */
class PulsePluginException(pluginName: String, cause: Throwable) :
    PulseException("Plugin error: $pluginName", cause)
