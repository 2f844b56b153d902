/*
 * Reduces a data track query to a single media identifier, either internal or external, so later
 * code handles a closed set of cases.
 */
package io.sourcesync.sdk.media

import io.sourcesync.sdk.moment.DataTrackQuery
import kotlin.jvm.JvmStatic

sealed class MediaIdentifierResolved {
    data class MediaId(val mediaId: String) : MediaIdentifierResolved()
    data class ExtMediaId(val extMediaId: String) : MediaIdentifierResolved()

    companion object {
        @JvmStatic
        fun fromQuery(query: DataTrackQuery): MediaIdentifierResolved =
                when {
                    // mediaId is checked first, so a query that sets both mediaId and extMediaId
                    // resolves to MediaId.
                    query.mediaId != null -> MediaId(query.mediaId)
                    query.extMediaId != null -> ExtMediaId(query.extMediaId)
                    else ->
                            throw IllegalArgumentException(
                                    "MediaIdentifierResolved must have either mediaId or extMediaId"
                            )
                }
    }
}
