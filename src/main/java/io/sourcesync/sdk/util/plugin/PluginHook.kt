package io.sourcesync.sdk.util.plugin

/**
 * Marker interface for plugin hooks.
 */
interface PluginHook
