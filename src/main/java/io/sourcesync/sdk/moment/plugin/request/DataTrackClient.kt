/*
 * Contract for turning a data track query into the matching tree node data; implementations may
 * suspend.
 */
package io.sourcesync.sdk.moment.plugin.request

import io.sourcesync.sdk.moment.DataTrackQuery
import io.sourcesync.sdk.moment.util.DataTrackTreeNodeData

interface DataTrackClient {
    suspend fun request(query: DataTrackQuery): List<DataTrackTreeNodeData<*>>
}
