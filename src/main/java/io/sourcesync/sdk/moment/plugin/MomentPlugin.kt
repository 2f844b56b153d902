/*
 * Binds the generic plugin contract to moment events and moment hooks.
 */
package io.sourcesync.sdk.moment.plugin

import io.sourcesync.sdk.util.plugin.Plugin

interface MomentPlugin : Plugin<MomentPluginEvent, MomentPluginHook>
