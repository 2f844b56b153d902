package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

/**
 * Sentiment track whose items each carry one sentiment; v and defaults may be absent, items is
 * required.
 */
@Serializable
data class DataTrackStandardSentiment(
    override val v: Int? = null,
    override val defaults: DataTrackDefaults? = null,
    override val items: List<DataTrackItem<DataTrackStandardSentimentData>>
) : DataTrack<DataTrackStandardSentimentData>
