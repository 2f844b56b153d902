/*
 * Turns a media identifier into a resolved ID once, then builds a moment for each requested time
 * interval. init must run before getMoment, because getMoment reads the lateinit mediaIdResolved
 * and throws if it was never set. Each moment gets a DataTrackQuery with the interval and the
 * fixed lookAhead and lookBehind. It also gets the shared plugin core and the selector's
 * environment as it is at that call.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.media.MediaIdentifier
import io.sourcesync.sdk.media.MediaIdentifierResolved
import io.sourcesync.sdk.moment.plugin.MomentPluginEvent
import io.sourcesync.sdk.moment.plugin.MomentPluginHook
import io.sourcesync.sdk.util.plugin.PluginCore

internal class DefaultMomentSelector(
    private val mediaIdentifier: MediaIdentifier,
    private val pluginCore: PluginCore<MomentPluginEvent, MomentPluginHook>,
    private val client: MomentApiClient,
    override var environment: Environment,
    private val lookAhead: Long = 0L,
    private val lookBehind: Long = 0L,
    ): MomentSelector {

    override lateinit var mediaIdResolved: MediaIdentifierResolved

    suspend fun init() {
        mediaIdResolved = resolveMediaId(mediaIdentifier)
    }

    /**
     * Checks mediaId, then mediaUrl, then mediaUrlHash, then extMediaId. A URL or hash that is
     * present but that the client cannot resolve throws at once and does not fall through, so a
     * bad mediaUrl fails even when a valid extMediaId is also set.
     */
    private suspend fun resolveMediaId(options: MediaIdentifier): MediaIdentifierResolved {
        return options.mediaId?.let { MediaIdentifierResolved.MediaId(mediaId = it) }
            ?: options.mediaUrl?.let {
                client.fetchMediaIdByUrl(it)?.mediaId?.let { resolvedMediaId ->
                    MediaIdentifierResolved.MediaId(mediaId = resolvedMediaId)
                } ?: throw MediaNotFoundException("Could not resolve media ID for URL: ${options.mediaUrl}")
            } ?: options.mediaUrlHash?.let {
                client.fetchMediaIdByUrlHash(it)?.mediaId?.let { resolvedMediaId ->
                    MediaIdentifierResolved.MediaId(mediaId = resolvedMediaId)
                } ?: throw MediaNotFoundException("Could not resolve media ID for URL hash: ${options.mediaUrlHash}")
            } ?: options.extMediaId?.let {
                MediaIdentifierResolved.ExtMediaId(it)
            } ?: throw MediaNotFoundException("Could not resolve media ID. Provide either mediaId, mediaUrl, mediaUrlHash or extMediaId")
    }

    override suspend fun getMoment(interval: TimeInterval): Moment {
        val query = mediaIdResolved.toQuery(interval)
        // The environment is read at this point, so a later change to the selector's environment
        // reaches only moments created after it.
        return Moment.create(query, pluginCore) {
            environment = this@DefaultMomentSelector.environment
        }
    }

    /**
     * Both branches copy the same interval and window values; only the ID field differs.
     */
    fun MediaIdentifierResolved.toQuery(interval: TimeInterval): DataTrackQuery {
        return when(this) {
            is MediaIdentifierResolved.MediaId -> DataTrackQuery(
                mediaId = mediaId,
                start = interval.start,
                duration = interval.duration,
                lookAhead = lookAhead,
                lookBehind = lookBehind
            )
            is MediaIdentifierResolved.ExtMediaId -> DataTrackQuery(
                extMediaId = extMediaId,
                start = interval.start,
                duration = interval.duration,
                lookAhead = lookAhead,
                lookBehind = lookBehind
            )
        }
    }

    class MediaNotFoundException(message: String): Exception(message)
}
