/*
 * Holds a snapshot of data tracks, context and environment, where every field defaults to null so
 * partial states can be built.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.DefaultContext
import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.moment.util.DataTrackTreeNodeData

data class MomentState(
    val dataTracks: List<DataTrackTreeNodeData<*>>? = null,
    val context: DefaultContext? = null,
    val environment: Environment? = null
)
