package io.sourcesync.sdk.util.plugin

/**
 * Marker interface for plugin events.
 */
interface PluginEvent
