/*
 * Holds the media identifiers, moment settings and content options in one mutable data class that
 * satisfies both PlatformMomentConfig and BaseContentConfig, so a single object configures moments
 * and content together.
 */
package io.sourcesync.sdk.content

import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.experience.DistributionIdentifier
import io.sourcesync.sdk.experience.ProductionIdentifier
import io.sourcesync.sdk.moment.PlatformMomentConfig
import io.sourcesync.sdk.moment.plugin.MomentPlugin
import io.sourcesync.sdk.moment.plugin.request.DataTrackClient
import java.util.ArrayList

/**
 * Every property has a default, so GetContentConfig() is valid with no arguments. Activations
 * resolve by default, and effectsSources narrows the interface's read-only list to a MutableList
 * that starts empty.
 */
data class GetContentConfig(
    override var mediaId: String? = null,
    override var mediaUrlHash: String? = null,
    override var mediaUrl: String? = null,
    override var extMediaId: String? = null,
    override var distribution: DistributionIdentifier? = null,
    override var production: ProductionIdentifier? = null,
    override var environment: Environment? = Environment(),

    override var dataTrackClient: DataTrackClient? = null,
    override var plugins: MutableList<MomentPlugin> = ArrayList(),
    override var resolveActivations: Boolean = true,
    override var effectsSources: MutableList<EffectsSource> = ArrayList()
): PlatformMomentConfig, BaseContentConfig
