/*
 * Holds one data-track item as an immutable serializable value, with a generic payload and
 * optional timing, naming and reference fields.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Only data has no default, so any other absent JSON key decodes as null; polymorphic JSON names
 * the subtype under _datatype.
 */
@Serializable
@JsonClassDiscriminator(discriminator = "_datatype")
data class DataTrackItemImpl<TData : Any>(
    @Serializable(with = DoubleToLongSerializer::class)
    override val start: Long? = null,
    @Serializable(with = DoubleToLongSerializer::class)
    override val end: Long? = null,
    @Serializable(with = DoubleToLongSerializer::class)
    override val duration: Long? = null,
    override val name: String? = null,
    override val score: Double? = null,
    override val refs: DataTrackItemRefs? = null,
    override val data: TData,
    override val type: String? = null,
    override val source: String? = null): DataTrackItem<TData>
