/*
 * Holds the media identifiers, time window and optional look-ahead and look-behind spans that
 * select data tracks.
 */
package io.sourcesync.sdk.moment

data class DataTrackQuery(
    val mediaId: String? = null,
    val extMediaId: String? = null,
    val start: Long,
    val duration: Long,
    val lookAhead:Long? = null,
    val lookBehind:Long? = null,
)
