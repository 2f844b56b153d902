/*
 * Shorter name for the plugin core typed with moment events and hooks.
 */
package io.sourcesync.sdk.moment.plugin

import io.sourcesync.sdk.util.plugin.PluginCore

typealias MomentPluginCore = PluginCore<MomentPluginEvent, MomentPluginHook>
