/*
 * Shorter name for an event manager that handles moment plugin events.
 */
package io.sourcesync.sdk.moment.plugin

import io.sourcesync.sdk.util.plugin.PluginEventManager

typealias MomentPluginEventManager = PluginEventManager<MomentPluginEvent>
