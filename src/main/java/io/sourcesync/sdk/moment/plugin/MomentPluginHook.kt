/*
 * Defines a closed set of plugin hook events for data track loading and context building, each
 * carrying its payload so a `when` over `MomentPluginHook` can cover every case.
 */
package io.sourcesync.sdk.moment.plugin

import io.sourcesync.sdk.context.DefaultContext
import io.sourcesync.sdk.moment.DataTrackQuery
import io.sourcesync.sdk.moment.util.DataTrackTreeNodeData
import io.sourcesync.sdk.util.plugin.PluginHook

sealed class MomentPluginHook : PluginHook {

    /**
     * The list is mutable, so a hook receiver can change the requested tracks in place.
     */
    data class DataTracksRequest(val dataTracks:MutableList<DataTrackTreeNodeData<*>>, val query: DataTrackQuery) : MomentPluginHook()

    data class DataTracksReceived(val dataTracks: List<DataTrackTreeNodeData<*>>, val query: DataTrackQuery) : MomentPluginHook()

    data class ContextCreate(val context: DefaultContext, val query: DataTrackQuery, val dataTracks: List<DataTrackTreeNodeData<*>>) : MomentPluginHook()

    /**
     * Unlike `ContextCreate`, this event carries no query.
     */
    data class ContextCreateAfter(val context: DefaultContext, val dataTracks: List<DataTrackTreeNodeData<*>>) : MomentPluginHook()

    data class ContextUpdate(val context: DefaultContext) : MomentPluginHook()

}
