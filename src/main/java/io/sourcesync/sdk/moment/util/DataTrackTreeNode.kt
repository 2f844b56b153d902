/*
 * A tree node holding optional bounds and optional track data.
 */
package io.sourcesync.sdk.moment.util

data class DataTrackTreeNode<T>(
    val start: Long? = null,
    val end: Long? = null,
    val data: DataTrackTreeNodeData<T>? = null
)
