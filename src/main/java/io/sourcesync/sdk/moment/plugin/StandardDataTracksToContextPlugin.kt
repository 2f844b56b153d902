/*
 * Turns standard data track items into metadata entries on a DefaultContext when a moment context
 * is created. The plugin hooks ContextCreate, and for each data track node it picks a transformer
 * by the runtime type of the item's data. Items with no match are logged and skipped. Every
 * transformer places the item before, during or after the query window, then adds each entry it
 * builds both to that segment's metadata and to the context's root metadata. List data yields one
 * entry per element, single chapter, transcript or sentiment data yields one entry, and category
 * data is grouped under its cattax key.
 */
package io.sourcesync.sdk.moment.plugin

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter

import io.sourcesync.sdk.context.DefaultContext
import io.sourcesync.sdk.context.metadata.ChapterItem
import io.sourcesync.sdk.context.metadata.TranscriptItem
import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.datatrack.DataTrackItem
import io.sourcesync.sdk.datatrack.DataTrackStandardCategoryContentSafetyDataItem
import io.sourcesync.sdk.datatrack.DataTrackStandardCategoryDataItem
import io.sourcesync.sdk.datatrack.DataTrackStandardChapterData
import io.sourcesync.sdk.datatrack.DataTrackStandardKeywordDataItem
import io.sourcesync.sdk.datatrack.DataTrackStandardSentimentData
import io.sourcesync.sdk.datatrack.DataTrackStandardTranscriptData
import io.sourcesync.sdk.moment.DataTrackQuery
import io.sourcesync.sdk.util.plugin.PluginCore
import io.sourcesync.sdk.context.metadata.CategoryItem
import io.sourcesync.sdk.context.metadata.ContentSafetyCategoryItem
import io.sourcesync.sdk.context.metadata.KeywordItem
import io.sourcesync.sdk.context.metadata.Metadata
import io.sourcesync.sdk.context.metadata.SentimentItem
import kotlinx.serialization.json.JsonPrimitive

/**
 * Holds no state besides its logger; all output goes into the context handed to each ContextCreate
 * hook call.
 */
class StandardDataTracksToContextPlugin : MomentPlugin {
    override val name = "data-track-to-context-plugin"
    /**
     * Tagged with the class's simple name, falling back to "UnknownClass" when none is available.
     */
    private var log: Logger = Logger(
        loggerConfigInit(platformLogWriter()),
        StandardDataTracksToContextPlugin::class.simpleName ?: "UnknownClass"
    )

    override suspend fun init(core: PluginCore<MomentPluginEvent, MomentPluginHook>) {
        // Nodes are processed in the order data.dataTracks yields them, so entries appended to a
        // metadata list keep that order.
        core.addHook(MomentPluginHook.ContextCreate::class) { data ->
            val context = data.context
            val query = data.query
            data.dataTracks.forEach { nodeData ->
                processDataTrackItem(context, query, nodeData.dataTrackItem, nodeData.dataTrack)
            }
        }
    }

    private object DataTrackTransformers {
        /**
         * Returns null when nothing matches, which the caller logs as a warning. A list is matched
         * only by its first element's type, so an empty list matches nothing. A single chapter,
         * transcript or sentiment object gets a transformer that builds one entry from the whole
         * object, while the list forms build one entry per element.
         */
        fun getTransformer(data: Any?): ((TransformContext<*, *>) -> Unit)? = when (data) {
            is List<*> -> when (data.firstOrNull()) {
                is DataTrackStandardKeywordDataItem -> { ctx: TransformContext<*, *> -> keywordListTransformer(ctx.typed()) }
                is DataTrackStandardTranscriptData -> { ctx: TransformContext<*, *> -> transcriptListTransformer(ctx.typed()) }
                is DataTrackStandardSentimentData -> { ctx: TransformContext<*, *> -> sentimentListTransformer(ctx.typed()) }
                is DataTrackStandardCategoryDataItem -> { ctx: TransformContext<*, *> -> categoryTransformer(ctx.typed()) }
                is DataTrackStandardCategoryContentSafetyDataItem -> { ctx: TransformContext<*, *> -> contentSafetyCategoryTransformer(ctx.typed()) }
                is DataTrackStandardChapterData -> { ctx: TransformContext<*, *> -> chapterListTransformer(ctx.typed()) }
                else -> null
            }
            is DataTrackStandardChapterData -> { ctx: TransformContext<*, *> ->
                createDataTransformer<DataTrackStandardChapterData, ChapterItem>(
                    { it.chapters },
                    { start, duration, item: DataTrackStandardChapterData ->
                        ChapterItem(start, duration, item.gist, item.headline, item.summary)
                    }
                )(ctx.typed())
            }
            is DataTrackStandardTranscriptData -> { ctx: TransformContext<*, *> ->
                createDataTransformer<DataTrackStandardTranscriptData, TranscriptItem>(
                    { it.transcripts },
                    { start, duration, item: DataTrackStandardTranscriptData ->
                        TranscriptItem(start, duration, item.text, item.score)
                    }
                )(ctx.typed())
            }
            is DataTrackStandardSentimentData -> { ctx: TransformContext<*, *> ->
                createDataTransformer<DataTrackStandardSentimentData, SentimentItem>(
                    { it.sentiments },
                    { start, duration, item: DataTrackStandardSentimentData ->
                        SentimentItem(start, duration, item.sentiment, item.score)
                    }
                )(ctx.typed())
            }
            else -> null
        }

        /**
         * Each transformer is chosen above by the runtime type of the item's data, so the context
         * is of the type it expects.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <C : TransformContext<*, *>> TransformContext<*, *>.typed(): C = this as C
    }

    /**
     * Looks up a transformer for the item's data and runs it with a TransformContext that bundles
     * the context, query, item and track. The transformer does all the writing into the context.
     */
    private fun processDataTrackItem(
        context: DefaultContext,
        query: DataTrackQuery,
        dataTrackItem: DataTrackItem<*>,
        dataTrack: DataTrack<*>
    ) {
        val transformer = DataTrackTransformers.getTransformer(dataTrackItem.data)
        if (transformer != null) {
            // The logged type is the item's own type, falling back to the track defaults' type; it
            // is null if neither is set.
            log.v { "Transforming data track item: type=${dataTrackItem.type ?: dataTrack.defaults?.type}" }
            val transformContext = TransformContext(context, query, dataTrackItem, dataTrack)
            transformer(transformContext)
        } else {
            log.w { "No transformer found for data track item type: ${dataTrackItem.data?.let { it::class }}, type = ${dataTrackItem.type ?: dataTrack.defaults?.type}" }
        }
    }

    companion object {
        // Places the item relative to the query window; open-ended items run to Long.MAX_VALUE.
        internal fun getDataTrackSegment(item: DataTrackItem<*>, query: DataTrackQuery): String {
            // A missing start counts as 0.
            val start = item.start ?: 0L
            val end = item.end ?: item.duration?.let { start + it } ?: Long.MAX_VALUE
            // For a query with start 100 and duration 50: an item starting at 160 is "after", and
            // one spanning 20 to 90 is "before". One spanning 90 to 100, or one starting at
            // exactly 150, is "during", since both window bounds are inclusive.
            return when {
                start > query.start + query.duration -> "after"
                end < query.start -> "before"
                else -> "during"
            }
        }

        /**
         * Prefers the explicit duration; otherwise it takes end minus start, with start defaulting
         * to 0, so start 10 and end 40 give 30. Returns null when neither duration nor end is set.
         */
        fun getDuration(dataTrackItem: DataTrackItem<*>): Long? {
            return dataTrackItem.duration ?: dataTrackItem.end?.minus(dataTrackItem.start ?: 0L)
        }
    }

    /**
     * Adds nothing to the base destroy.
     */
    override suspend fun destroy() {
        super.destroy()
    }
}

/**
 * These list transformers expect the item's data to be a list of the named type. Each element
 * becomes one metadata entry that shares the item's start and duration.
 */
internal val transcriptListTransformer = createListDataTransformer(
    { it.transcripts },
    { start, duration, it: DataTrackStandardTranscriptData -> TranscriptItem(start, duration, it.text, it.score) }
)

internal val chapterListTransformer = createListDataTransformer(
    { it.chapters },
    { start, duration, it: DataTrackStandardChapterData -> ChapterItem(start, duration, it.gist, it.headline, it.summary) }
)

internal val sentimentListTransformer = createListDataTransformer(
    { it.sentiments },
    { start, duration, it: DataTrackStandardSentimentData -> SentimentItem(start, duration, it.sentiment, it.score) }
)

/**
 * The keyword text and score are wrapped as JsonPrimitive before the KeywordItem is built.
 */
internal val keywordListTransformer = createListDataTransformer(
    { it.keywords },
    { start, duration, it: DataTrackStandardKeywordDataItem -> KeywordItem(start, duration, JsonPrimitive(it.keyword), JsonPrimitive(it.score)) }
)

/**
 * Category transformers file each element under its cattax key instead of appending to a flat
 * list. The safety item carries severity where the plain category item carries score.
 */
internal val contentSafetyCategoryTransformer = createCategoryTransformer(
    { it.contentSafetyCategories },
    { it: DataTrackStandardCategoryContentSafetyDataItem -> it.cattax },
    { start, duration, it: DataTrackStandardCategoryContentSafetyDataItem -> ContentSafetyCategoryItem(start, duration, it.cat, it.cattax, JsonPrimitive(it.severity)) }
)

internal val categoryTransformer = createCategoryTransformer(
    { it.categories },
    { it: DataTrackStandardCategoryDataItem -> it.cattax },
    { start, duration, it: DataTrackStandardCategoryDataItem -> CategoryItem(start, duration, it.cat, it.cattax, JsonPrimitive(it.score)) }
)

/**
 * A helper function for categories that share the same categories map key structure: Map<JsonPrimitive, MutableList<TCategoryItem>>
 */
private fun <T : Any, DEST : Any> createCategoryTransformer(
    collectionAccessor: (metadata: Metadata) -> MutableMap<JsonPrimitive, MutableList<DEST>>,
    getCattax: (category: T) -> JsonPrimitive,
    itemFactory: (start: Long?, duration: Long?, category: T) -> DEST
): (transformContext: TransformContext<DataTrackItem<List<T>>, DataTrack<List<T>>>) -> Unit {
    // The fourth destructured component, the data track, is not used; only the item and the query
    // decide placement.
    return { (context, query, dataTrackItem, _) ->
        val dataTrackSegmentName = StandardDataTracksToContextPlugin.getDataTrackSegment(dataTrackItem, query)
        // getDataTrackSegment returns only "before", "during" or "after", so the else branch is
        // the after segment.
        val dataTrackSegment = when (dataTrackSegmentName) {
            "before" -> context.before
            "during" -> context.during
            else -> context.after
        }

        // Start and duration come from the item, so every category from one item shares the same
        // time span. An empty list adds nothing.
        for (item in dataTrackItem.data) {
            val cattax = getCattax(item)
            val categoryItem = itemFactory(dataTrackItem.start, StandardDataTracksToContextPlugin.getDuration(dataTrackItem), item)

            // The same entry object goes into both the segment map and the root map, under the
            // same cattax key.
            addCategoryEntry(collectionAccessor(dataTrackSegment.metadata), cattax, categoryItem)
            //Additionally add the entry to the Context root metadata
            addCategoryEntry(collectionAccessor(context.metadata), cattax, categoryItem)
        }
    }
}

/**
 * Appends an entry to the list stored under cattax, starting a new list when the key is absent.
 */
private fun <T> addCategoryEntry(categories: MutableMap<JsonPrimitive, MutableList<T>>, cattax: JsonPrimitive, categoryEntry: T) {
    val existingItem = categories[cattax]
    // The existing list is copied and the copy is stored back, so a list someone read from the map
    // earlier does not see the new entry.
    val categoryList = existingItem?.toMutableList() ?: mutableListOf()
    categoryList.add(categoryEntry)
    categories[cattax] = categoryList
}

/**
 * A helper function for collections that share the same structure e.g. MutableList<TItem>
 */
private fun <T : Any, D : Any> createListDataTransformer(
    collectionAccessor: (metadata: Metadata) -> MutableCollection<D>,
    itemFactory: (start: Long?, duration: Long?, data: T) -> D): (transformContext: TransformContext<DataTrackItem<List<T>>, DataTrack<List<T>>>) -> Unit {
    // Chooses the segment the same way as the category transformer, but appends entries to flat
    // collections rather than grouping them.
    return { (context, query, dataTrackItem, _) ->
        val dataTrackSegmentName = StandardDataTracksToContextPlugin.getDataTrackSegment(dataTrackItem, query)
        val dataTrackSegment = when (dataTrackSegmentName) {
            "before" -> context.before
            "during" -> context.during
            else -> context.after
        }

        // Computed once per item and shared by every entry built from its elements.
        val start: Long? = dataTrackItem.start
        val duration: Long? = StandardDataTracksToContextPlugin.getDuration(dataTrackItem)

        for (itemData in dataTrackItem.data) {
            val entry = itemFactory(start, duration, itemData)

            // Both adds receive the same entry instance, so the segment and root collections refer
            // to one object per element.
            collectionAccessor(dataTrackSegment.metadata).add(entry)
            //Additionally add the entry to the Context root metadata
            collectionAccessor(context.metadata).add(entry)
        }
    }
}

/**
 * A helper function for collections that share the same structure e.g. MutableCollection
 */
internal inline fun <reified T : Any, DEST : Any> createDataTransformer(
    noinline collectionAccessor: (Metadata) -> MutableCollection<DEST>,
    noinline itemFactory: (start: Long?, duration: Long?, data: T) -> DEST): (transformContext: TransformContext<DataTrackItem<T>, DataTrack<T>>) -> Unit {
    // Unlike the list variants, this turns the item's whole data object into a single entry; T is
    // the data type itself, not a list element type.
    return { (context, query, dataTrackItem, _) ->
        val dataTrackSegmentName = StandardDataTracksToContextPlugin.getDataTrackSegment(dataTrackItem, query)
        val dataTrackSegment = when (dataTrackSegmentName) {
            "before" -> context.before
            "during" -> context.during
            else -> context.after
        }

        val start: Long? = dataTrackItem.start
        val duration: Long? = StandardDataTracksToContextPlugin.getDuration(dataTrackItem)

        // itemFactory receives the whole data object. For example, a
        // DataTrackStandardChapterData's gist, headline and summary fill one ChapterItem.
        val entry = itemFactory(start, duration, dataTrackItem.data)
        collectionAccessor(dataTrackSegment.metadata).add(entry)
        //Additionally add the entry to the Context root metadata
        collectionAccessor(context.metadata).add(entry)
    }
}
