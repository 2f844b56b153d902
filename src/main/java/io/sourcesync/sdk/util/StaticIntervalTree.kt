package io.sourcesync.sdk.util

import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.pow

/**
 * StaticIntervalTree is a static binary search tree of intervals. The intervals are stored in
 * an array and the tree is built once and not modified. The tree is built in O(n log n) time
 * and queries are O(log n + k) where n is the number of intervals and k is the number of
 * intervals in the result. This implementation assumes that all integer fields do not exceed
 * Long.MAX_VALUE.
 */
class StaticIntervalTree<T>(
    /**
     * Construct a new interval tree with the given intervals. The intervals are sorted by
     * start time while the tree is built. Without getters, each interval is read as an
     * Array whose elements 0 and 1 are its start and end.
     */
    private val intervals: List<T>,
    private val startGetter: ((T) -> Long)? = null,
    private val endGetter: ((T) -> Long)? = null
) {
    /**
     * Size is number of intervals
     */
    private val size: Int = intervals.size

    /**
     * Height is the height of the tree
     */
    private val height: Int = if (intervals.isEmpty()) 0 else ceil(log2(size.toDouble() + 1)).toInt()

    /**
     * Tree size is the number of nodes in the tree
     */
    private val treeSize: Int = if (intervals.isEmpty()) 0 else (2.0.pow(height).toInt() - 1)

    /**
     * Tree structure is an array with 0 representing null node.
     *  The other indices represent the index of the interval in the
     *  intervals array + 1.
     */
    private val tree: IntArray = IntArray(treeSize)

    /**
     * Augmentations is an array of the same size as intervals.  The value
     * at each index represents the interval with the maximum end value
     * in the subtree rooted at the corresponding interval.
     */
    private val augmentations: IntArray = IntArray(size)

    /**
     * A stack for traversing the tree
     */
    private val stack: ArrayDeque<Int> = ArrayDeque(height)

    init {
        buildTree()
    }

    /**
     * Builds the tree.  Sorts the intervals by start time and then
     * builds the tree.  The augmentatios are maintained during
     * the build.
     */
    private fun buildTree() {
        // With no intervals the tree array has length zero and there is no root, so every query
        // returns before reading slot 0.
        if (intervals.isEmpty()) return
        // sortedWith is stable, so intervals with equal starts keep their input order. Without a
        // getter, element 0 must be a boxed Long or the cast throws.
        val sortedIndices = intervals
            .indices
            .sortedWith { a, b ->
                val aStart = if (startGetter != null)
                    startGetter.invoke(intervals[a])
                else
                    (intervals[a] as Array<*>)[0] as Long
                val bStart = if (startGetter != null)
                    startGetter.invoke(intervals[b])
                else
                    (intervals[b] as Array<*>)[0] as Long
                aStart.compareTo(bStart)
            }.toIntArray()
        // The root sits at slot 0 and node i has children at 2i+1 and 2i+2. Taking the middle of
        // each sorted range keeps the depth within height, e.g. 5 intervals give height 3 and 7
        // slots.
        buildBST(sortedIndices, 0, 0, size - 1)
    }

    /**
     * Helper method for build.  Builds the tree recursively.
     *
     * @param sortedIndices the sorted indices of the intervals
     * @param i the current index in the tree
     * @param low the low index of the interval
     * @param high the high index of the interval
     *
     * @return the maximum end value in the built subtree
     */
    private fun buildBST(sortedIndices: IntArray, i: Int, low: Int, high: Int) : Long {
        // Written this way so that low + high cannot overflow Int.
        val mid = low + (high - low) / 2
        val current = sortedIndices[mid]
        tree[i] = current + 1

        val end =
            if (endGetter != null)
                endGetter.invoke(intervals[current])
            else
                (intervals[current] as Array<*>)[1] as Long
        val left = 2 * i + 1
        val right = 2 * i + 2
        // An absent child reports Long.MIN_VALUE, so it cannot exceed a real end.
        var leftEnd = Long.MIN_VALUE
        var rightEnd = Long.MIN_VALUE

        if (low <= mid - 1) {
            leftEnd = buildBST(sortedIndices, left, low, mid - 1)
        }

        if (mid + 1 <= high) {
            rightEnd = buildBST(sortedIndices, right, mid + 1, high)
        }

        val augmentation = maxOf(end, maxOf(leftEnd, rightEnd))
        var augmentationPointer = current
        // The pointer follows the child that holds the maximum. When the child ties with this
        // node's own end, the child's pointer is used, and it names an interval with the same end.
        if (augmentation == leftEnd) {
            augmentationPointer = augmentations[tree[left] - 1]
        } else if (augmentation == rightEnd) {
            augmentationPointer = augmentations[tree[right] - 1]
        }
        augmentations[current] = augmentationPointer
        return augmentation
    }

    /**
     * Query for all intervals that contain a given point.
     *
     * @param point the point to query
     * @return the list of intervals that contain the point
     */
    fun intervalsContainingPoint(point: Long): List<T> {
        if (intervals.isEmpty()) return emptyList()
        val matches = ArrayList<T>()

        // The stack is shared by every query on this instance and is cleared at the start of each
        // one.
        stack.clear()
        stack.addLast(0)

        while (!stack.isEmpty()) {
            val bstIndex = stack.removeLast()
            val intervalIndex = tree[bstIndex] - 1
            val interval = intervals[intervalIndex]
            val maxInterval = intervals[augmentations[intervalIndex]]
            val max = (if (endGetter != null)
                endGetter.invoke(maxInterval)
            else
                (maxInterval as Array<*>)[1] as Long)
            // Every interval in this subtree ends at or before max. When point is greater, nothing
            // here can match, so the whole subtree is skipped.
            if (point <= max) {
                val left = 2 * bstIndex + 1
                if (left < tree.size && tree[left] != 0)
                    // Left is pushed before right, so the right subtree is popped first and
                    // matches do not come back in start order.
                    stack.addLast(left)

                val start =
                    if (startGetter != null)
                        startGetter.invoke(interval)
                    else
                        (interval as Array<*>)[0] as Long
                val end =
                    if (endGetter != null)
                        endGetter.invoke(interval)
                    else
                        (interval as Array<*>)[1] as Long
                if (start <= point && point <= end) {
                    matches.add(interval)
                }
                // Right-subtree intervals start no earlier than this one. If point lies before
                // start, none of them can contain it.
                if (point >= start) {
                    val right = 2 * bstIndex + 2
                    if (right < tree.size && tree[right] != 0)
                        stack.addLast(right)
                }
            }
        }

        return matches
    }

    /**
     * Find intervals that overlap with the given interval.
     *
     * @param interval The interval to check for overlaps
     * @param options Search options controlling overlap behavior
     * @return List of overlapping intervals
     */
    fun intervalsOverlappingInterval(
        interval: T,
        options: SearchOptions = SearchOptions()
    ): List<T> {
        if (intervals.isEmpty()) return emptyList()
        val intervalStart = if (startGetter != null)
            startGetter.invoke(interval)
        else
            (interval as Array<*>)[0] as Long
        val intervalEnd = if (endGetter != null)
            endGetter.invoke(interval)
        else
            (interval as Array<*>)[1] as Long
        val matches = ArrayList<T>()
        stack.clear()
        stack.addLast(0)

        while (!stack.isEmpty()) {
            val bstIndex = stack.removeLast()
            val intervalIndex = tree[bstIndex] - 1
            val currentInterval = intervals[intervalIndex]
            val maxInterval = intervals[augmentations[intervalIndex]]
            val max = (if (endGetter != null)
                endGetter.invoke(maxInterval)
            else
                (maxInterval as Array<*>)[1] as Long)

            // This prune stays inclusive even when startExclusive is set. It may keep nodes that
            // later fail the exact check, but it never drops a match.
            if (intervalStart <= max) {
                val left = 2 * bstIndex + 1
                if (left < tree.size && tree[left] != 0)
                    stack.addLast(left)

                val start =
                    if (startGetter != null)
                        startGetter.invoke(currentInterval)
                    else
                        (currentInterval as Array<*>)[0] as Long
                val end =
                    if (endGetter != null)
                        endGetter.invoke(currentInterval)
                    else
                        (currentInterval as Array<*>)[1] as Long
                // Check if intervals actually overlap based on exclusivity options
                val startIncluded = if (options.startExclusive)
                    intervalStart < end
                else
                    intervalStart <= end

                // Together with the check above, the query must start before this interval ends
                // and end after it starts. For example, query [0,5] and interval [5,9] overlap
                // only when endExclusive is false.
                val endIncluded = if (options.endExclusive)
                    intervalEnd > start
                else
                    intervalEnd >= start

                // Calculate overlap length if threshold is set
                val overlapLength = if (options.overlapThreshold != null)
                    getOverlapLength(
                        Pair(intervalStart, intervalEnd),
                        Pair(start, end)
                    )
                else
                    null

                val meetsThreshold = overlapLength?.let {
                    // The ratio is taken against the stored interval's length. For example, query
                    // [0,10] against interval [5,20] overlaps 5 of 15, giving about 0.33.
                    val overlapPercentage =
                        it / (end - start).toDouble()
                    overlapPercentage >= options.overlapThreshold!!
                } ?: true

                if (startIncluded && endIncluded && meetsThreshold) {
                    matches.add(currentInterval)
                }

                // Intervals in the right subtree start no earlier than this one
                if (options.endExclusive && intervalEnd <= start || !options.endExclusive && intervalEnd < start)
                    continue
                val right = 2 * bstIndex + 2
                if (right < tree.size && tree[right] != 0)
                    stack.addLast(right)
            }
        }

        return matches
    }

    private fun getOverlapLength(interval1: Pair<Long, Long>, interval2: Pair<Long, Long>): Long {
        val start = maxOf(interval1.first, interval2.first)
        val end = minOf(interval1.second, interval2.second)
        // Disjoint intervals give a negative difference, which is clamped to 0.
        return maxOf(0L, end - start)
    }

    fun size(): Int {
        return size
    }

    /**
     * Search options for overlap behavior
     */
    data class SearchOptions(
        val startExclusive: Boolean = false,
        val endExclusive: Boolean = false,
        val overlapThreshold: Double? = null
    )

    companion object {
        @JvmStatic
        fun <T> from(
            iterable: Iterable<T>,
            startGetter: ((T) -> Long)? = null,
            endGetter: ((T) -> Long)? = null
        ): StaticIntervalTree<T> {
            // The iterable is read once into a list before the tree is built.
            return StaticIntervalTree(iterable.toList(), startGetter, endGetter)
        }
    }
}
