/*
 * Holds a context, a query, a data track item and a data track together as one value whose
 * properties cannot be reassigned.
 */
package io.sourcesync.sdk.moment.plugin

import io.sourcesync.sdk.context.DefaultContext
import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.datatrack.DataTrackItem
import io.sourcesync.sdk.moment.DataTrackQuery

/**
 * The generic bounds keep the concrete item and track subtypes, and data-class equality compares
 * all four fields.
 */
internal data class TransformContext<TDataTrackItem : DataTrackItem<*>, TDataTrack : DataTrack<*>>(
    val context: DefaultContext,
    val query: DataTrackQuery,
    val dataTrackItem: TDataTrackItem,
    val dataTrack: TDataTrack
)
