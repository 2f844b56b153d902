package io.sourcesync.sdk.util.plugin

/**
 * Contract for a plugin bound to one PluginCore with matching event type E and hook type H; init
 * receives that core and destroy releases resources.
 */
interface Plugin<E : PluginEvent, H : PluginHook> {
    /**
     * Name of this plugin.
     *
     * @return String - plugin name
     */
    val name: String

    /**
     * Initializes the plugin with the given [core].
     * @param core - The PluginCore this plugin is attached to.
     */
    suspend fun init(core: PluginCore<E, H>)

    /**
     * Releases any resources held by the plugin. Does nothing by default.
     */
    suspend fun destroy() {}
}
