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

class StandardDataTracksToContextPlugin : MomentPlugin {
    override val name = "data-track-to-context-plugin"
    private var log: Logger = Logger(
        loggerConfigInit(platformLogWriter()),
        StandardDataTracksToContextPlugin::class.simpleName ?: "UnknownClass"
    )

    override suspend fun init(core: PluginCore<MomentPluginEvent, MomentPluginHook>) {
        core.addHook(MomentPluginHook.ContextCreate::class) { data ->
            val context = data.context
            val query = data.query
            // Items are processed in list order, and each transformer writes into the shared
            // context.
            data.dataTracks.forEach { ndt ->
                processDataTrackItem(context, query, ndt.dataTrackItem, ndt.dataTrack)
            }
        }
    }

    private object DataTrackTransformers {
        fun getTransformer(data: Any): ((TransformContext<*, *>) -> Unit)? = when (data) {
            is List<*> -> when (data.firstOrNull()) {
                is DataTrackStandardKeywordDataItem -> { ctx: TransformContext<*, *> -> keywordListTransformer(ctx) }
                is DataTrackStandardTranscriptData -> { ctx: TransformContext<*, *> -> transcriptListTransformer(ctx) }
                is DataTrackStandardSentimentData -> { ctx: TransformContext<*, *> -> sentimentListTransformer(ctx) }
                is DataTrackStandardCategoryDataItem -> { ctx: TransformContext<*, *> -> categoryTransformer(ctx) }
                is DataTrackStandardCategoryContentSafetyDataItem -> { ctx: TransformContext<*, *> -> contentSafetyCategoryTransformer(ctx) }
                is DataTrackStandardChapterData -> { ctx: TransformContext<*, *> -> chapterListTransformerFactory(ctx) }
                else -> null
            }
            is DataTrackStandardChapterData -> { ctx: TransformContext<*, *> ->
                createDataTransformer<ChapterItem>(
                    { it.chapters },
                    { start, duration, item: DataTrackStandardChapterData ->
                        ChapterItem(start, duration, item.gist, item.headline, item.summary)
                    }
                )(ctx)
            }
            is DataTrackStandardTranscriptData -> { ctx: TransformContext<*, *> ->
                createDataTransformer<TranscriptItem>(
                    { it.transcripts },
                    { start, duration, item: DataTrackStandardTranscriptData ->
                        TranscriptItem(start, duration, item.text, item.score)
                    }
                )(ctx)
            }
            else -> null
        }
    }

    private fun processDataTrackItem(
        context: DefaultContext,
        query: DataTrackQuery,
        dataTrackItem: DataTrackItem<*>,
        dataTrack: DataTrack<*>
    ) {
        // The transformer is chosen by the runtime type of the payload, not by the declared type
        // string. That string is only logged.
        val transformer = DataTrackTransformers.getTransformer(dataTrackItem.data)
        if (transformer != null) {
            // An item without its own type falls back to the track defaults for the log message.
            log.v { "Transforming data track item: type=${dataTrackItem.type ?: dataTrack.defaults?.type}" }
            val transformContext = TransformContext(context, query, dataTrackItem, dataTrack)
            transformer(transformContext)
        } else {
            log.w { "No transformer found for data track item type: ${dataTrackItem.data::class}, type = ${dataTrackItem.type ?: dataTrack.defaults?.type}" }
        }
    }

    companion object {
        // Places the item relative to the query window; open-ended items run to Long.MAX_VALUE.
        internal fun getDataTrackSegment(item: DataTrackItem<*>, query: DataTrackQuery): String {
            val start = item.start ?: 0L
            // Precedence is explicit end, then start + duration, then Long.MAX_VALUE. Example:
            // start 1000, end null, duration 500 gives end 1500. A large start plus duration can
            // overflow Long.
            val end = item.end ?: item.duration?.let { start + it } ?: Long.MAX_VALUE
            return when {
                // The bounds are inclusive, so an item touching either edge counts as "during".
                // Example: query 1000..1500 and start 1500 gives "during".
                start > query.start + query.duration -> "after"
                end < query.start -> "before"
                else -> "during"
            }
        }

        /**
         * An explicit duration wins over end minus start. A missing start counts as 0. The result
         * is null only when both duration and end are absent.
         */
        fun getDuration(dataTrackItem: DataTrackItem<*>): Long? {
            return dataTrackItem.duration ?: dataTrackItem.end?.minus(dataTrackItem.start ?: 0L)
        }
    }

    override suspend fun destroy() {
        super.destroy()
    }
}
