/*
 * Indexes every item of the given data tracks in a static interval tree so that items active
 * within a time window can be looked up. Each item becomes a node tagged with its track. search
 * turns the query into a bare node and returns the data of overlapping nodes, using search options
 * fixed at construction.
 */
package io.sourcesync.sdk.moment.util

import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.datatrack.DataTrackItem
import io.sourcesync.sdk.moment.TimeInterval
import io.sourcesync.sdk.util.StaticIntervalTree

class DataTrackIntervalTree(
    dataTracks: List<DataTrack<*>>,
    private val opts: Options = Options()
) {

    private val tree: StaticIntervalTree<DataTrackTreeNode<*>> = StaticIntervalTree.from(
        iterable = dataTracks.flatMap { dataTrack ->
            dataTrack.items.map { item ->
                val start = item.start
                // An explicit end wins; otherwise end is known only when both start and duration are
                // present, e.g. start 1000 and duration 500 give end 1500; else the node stays
                // open-ended.
                val end = item.end ?: if (item.duration != null && item.start != null) {
                    item.start!! + item.duration!!
                } else {
                    null
                }
                // The unchecked casts let items from tracks with different element types share one
                // tree.
                DataTrackTreeNode(
                    start = start,
                    end = end,
                    data = DataTrackTreeNodeData(
                        dataTrack = dataTrack as DataTrack<Any?>,
                        dataTrackItem = item as DataTrackItem<Any?>
                    )
                )
            }
        },
        // Open-ended nodes cover the whole timeline on that side
        startGetter = { i -> i.start ?: Long.MIN_VALUE },
        endGetter = { i -> i.end ?: Long.MAX_VALUE }
    )

    class Options(
        val searchOptions: StaticIntervalTree.SearchOptions = StaticIntervalTree.SearchOptions()
    )

    fun search(
        query: TimeInterval
    ): List<DataTrackTreeNodeData<*>> {
        // The query node has bounds but no data, e.g. start 2000 and duration 1000 search 2000 to
        // 3000.
        val results = tree.intervalsOverlappingInterval(
            interval =  DataTrackTreeNode<Any?>(
                start = query.start,
                end = query.start + query.duration
            ),
            options = opts.searchOptions
        )
        // Nodes built in the constructor always carry data, so mapNotNull only drops data-less
        // entries.
        return results.mapNotNull { it.data }
    }

}
