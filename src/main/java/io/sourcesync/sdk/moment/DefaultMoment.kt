/*
 * DefaultMoment keeps a MomentState in a state flow and fills it through plugin hooks. init loads
 * data tracks once, and getContext builds a DefaultContext once and then caches it. Call init
 * before getContext, because the context hooks receive the stored track list, which is empty until
 * init has run. format gives callers a read-only view of the current state.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.DefaultContext
import io.sourcesync.sdk.context.TimeWindowContext
import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.context.metadata.Metadata
import io.sourcesync.sdk.moment.plugin.MomentPluginEvent
import io.sourcesync.sdk.moment.plugin.MomentPluginHook
import io.sourcesync.sdk.moment.util.DataTrackTreeNodeData
import io.sourcesync.sdk.util.plugin.PluginCore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Kotlin implementation of Moment
 */
class DefaultMoment(
    override val query: DataTrackQuery,
    private val pluginCore: PluginCore<MomentPluginEvent, MomentPluginHook>,
    private val opts: Options = Options(),
) : Moment {

    /**
     * Every update replaces the whole state with a copy, so readers only ever see complete
     * snapshots.
     */
    private val _state = MutableStateFlow(MomentState())
    private val state: StateFlow<MomentState> = _state.asStateFlow()

    /**
     * The flag is set before loading starts, so later init calls return at once, even if the first
     * load threw.
     */
    private var initTriggered = false

    data class Options(
        var environment: Environment? = null,
    )

    /**
     * Initialize the Moment by loading DataTracks
     */
    suspend fun init() {
        if (initTriggered) return
        initTriggered = true
        
        // Load DataTracks
        loadDataTracks()
    }

    private suspend fun loadDataTracks(): List<DataTrackTreeNodeData<*>> {
        // Plugins add tracks to this list during DataTracksRequest. The same list is then stored
        // in state and passed to DataTracksReceived.
        val dataTracks = mutableListOf<DataTrackTreeNodeData<*>>()
        
        // Call plugin hook to request DataTracks
        pluginCore.callHook(MomentPluginHook.DataTracksRequest(dataTracks, query))
        
        // Update state
        _state.value = _state.value.copy(dataTracks = dataTracks)
        
        // Call plugin hook for after DataTracks received
        pluginCore.callHook(MomentPluginHook.DataTracksReceived(dataTracks, query))
        
        return dataTracks
    }

    override suspend fun getContext(refresh: Boolean): DefaultContext {
        // The cached context is reused unless refresh is true. The first call, or any refresh,
        // rebuilds it and replaces the cache.
        if (!refresh && state.value.context != null) {
            return state.value.context!!
        }

        // When opts.environment is set, that object is itself given media, so every rebuilt
        // context shares and mutates it.
        val environment = opts.environment ?: Environment()
        
        // Add media to environment if not present
        environment.media = environment.media ?: Moment.queryToMedia(query)

        val metadata = Metadata()
        
        val afterContext = TimeWindowContext()
        val beforeContext = TimeWindowContext()
        val duringContext = TimeWindowContext()
        
        // Create default context
        val context = DefaultContext(
            moment = momentInterval,
            environment = environment,
            metadata = metadata,
            after = afterContext,
            before = beforeContext,
            during = duringContext
        )

        // Call plugin hook to create context
        val dataTracks = state.value.dataTracks ?: emptyList()
        // Only ContextCreate receives the query. If init has not run, both hooks get an empty
        // track list.
        pluginCore.callHook(MomentPluginHook.ContextCreate(context, query, dataTracks))
        pluginCore.callHook(MomentPluginHook.ContextCreateAfter(context, state.value.dataTracks ?: emptyList()))

        // Update state with context
        _state.value = _state.value.copy(context = context)
        
        // Call plugin update hook
        pluginCore.callHook(MomentPluginHook.ContextUpdate(context))
        
        return context
    }

    /**
     * The formatter receives the state value current at the moment of the call.
     */
    override fun <T> format(formatter: (MomentState) -> T): T {
        return formatter(state.value)
    }
}
