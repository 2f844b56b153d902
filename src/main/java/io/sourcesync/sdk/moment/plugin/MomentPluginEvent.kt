/*
 * Events that moment plugins emit: an error with a message and its cause, or an updated context.
 * The class is sealed, so a when over it can be exhaustive.
 */
package io.sourcesync.sdk.moment.plugin

import io.sourcesync.sdk.context.DefaultContext
import io.sourcesync.sdk.util.plugin.PluginEvent

sealed class MomentPluginEvent : PluginEvent {

    data class Error(val message: String, val error: Throwable) : MomentPluginEvent()

    data class ContextUpdated(val context: DefaultContext) : MomentPluginEvent()

}
