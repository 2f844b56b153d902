/*
 * Mutable holder for moment platform settings, with every field null or empty by default so
 * callers set only what they need.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.experience.DistributionIdentifier
import io.sourcesync.sdk.experience.ProductionIdentifier
import io.sourcesync.sdk.moment.plugin.MomentPlugin
import io.sourcesync.sdk.moment.plugin.request.DataTrackClient

/**
 * plugins starts as a new list for each instance, so adding to one config does not change another.
 */
internal open class DefaultPlatformMomentConfig(
    override var mediaId: String? = null,
    override var mediaUrlHash: String? = null,
    override var mediaUrl: String? = null,
    override var extMediaId: String? = null,
    override var distribution: DistributionIdentifier? = null,
    override var production: ProductionIdentifier? = null,
    override var environment: Environment? = null,
    override var dataTrackClient: DataTrackClient? = null,
    override var plugins: MutableList<MomentPlugin> = mutableListOf()
): PlatformMomentConfig
