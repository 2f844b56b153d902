/*
 * Builds a MomentSelector from a PlatformApp and a block-style config.
 * createPlatformMomentSelector fills a DefaultPlatformMomentConfig through the caller's block and
 * passes it to createMomentSelector. That function checks the app's status and creates a
 * MomentApiClient from the app's group identifier and content client. It then picks a data track
 * client, assembles plugins and resolves the media identifier before delegating to
 * MomentSelector.create. Small extension helpers build distribution, production and environment
 * values in place.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.app.PlatformApp
import io.sourcesync.sdk.content.GetContentConfig
import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.experience.DistributionIdentifier
import io.sourcesync.sdk.experience.ExperienceIdentifier
import io.sourcesync.sdk.experience.ProductionIdentifier
import io.sourcesync.sdk.moment.plugin.DataTrackClientPlugin
import io.sourcesync.sdk.moment.plugin.MomentPlugin
import io.sourcesync.sdk.moment.plugin.StandardDataTracksToContextPlugin
import io.sourcesync.sdk.moment.plugin.request.CdnDataClient
import io.sourcesync.sdk.moment.util.MediaIdentifierResolver
import io.sourcesync.sdk.util.plugin.PluginCore

// Extension functions for PlatformMomentConfig
fun PlatformMomentConfig.distribution(block: DistributionIdentifier.() -> Unit) {
    // Replaces any earlier distribution with a fresh DistributionIdentifier configured by the
    // block, so fields from a previous call are not merged.
    distribution = DistributionIdentifier().apply(block)
}

fun PlatformMomentConfig.production(block: ProductionIdentifier.() -> Unit) {
    production = ProductionIdentifier().apply(block)
}

fun PlatformMomentConfig.environment(block: Environment.() -> Unit) {
    environment = Environment().apply(block)
}

// Extension to GetContentConfig for ExperienceIdentifier resolution
fun GetContentConfig.getExperienceIdentifier(): ExperienceIdentifier? {
    // Production takes precedence, so when both are set only a ProductionId is returned, and with
    // neither set the result is null.
    return when {
        production != null -> production?.let { ExperienceIdentifier.ProductionId(it) }
        distribution != null -> distribution?.let { ExperienceIdentifier.DistributionId(it) }
        else -> null
    }
}

// Create MomentSelector from PlatformApp and config
suspend fun createMomentSelector(
    app: PlatformApp,
    config: PlatformMomentConfig
): MomentSelector {
    // Runs before any client or plugin is built, so it comes first in the creation sequence.
    app.checkStatus()
    
    // Create MomentApiClient using GroupIdentifier from app
    val momentApiClient = MomentApiClient(
        groupIdentifier = app.groupIdentifier,
        contentApiClient = app.contentApiClient
    )
    
    // Resolve DataTrackClient (defaults to CdnDataClient if not provided)
    val dataTrackClient = config.dataTrackClient ?: CdnDataClient(
        momentApiClient = momentApiClient
    )
    
    // Create default plugins
    val defaultPlugins = listOf<MomentPlugin>(
        DataTrackClientPlugin(dataTrackClient),
        StandardDataTracksToContextPlugin()
    )
    
    // Combine default plugins with user plugins
    val allPlugins = defaultPlugins + config.plugins
    
    // Create PluginCore
    val pluginCore = PluginCore.create(allPlugins)
    
    // Resolve MediaIdentifier
    val mediaIdentifier = runCatching {
        // Any failure from the resolver is rethrown as a plain Exception with a fixed message,
        // keeping the original error as its cause.
        MediaIdentifierResolver.resolve(app, config)
    }.getOrElse { error ->
        throw Exception("Failed to resolve media identifier", error)
    }
    
    // Create Environment
    val environment = config.environment ?: Environment()

    // In pluginCore the two default plugins come ahead of the user's plugins, and a null config
    // environment has been replaced by a new Environment.
    return MomentSelector.create(
        mediaIdentifier = mediaIdentifier,
        pluginCore = pluginCore,
        momentApiClient = momentApiClient,
        environment = environment
    )
}

// Extension method for creating platform moment selector
suspend fun PlatformApp.createPlatformMomentSelector(
    block: PlatformMomentConfig.() -> Unit = {}
): MomentSelector {
    // With the default empty block, every config field keeps the initial value set by
    // DefaultPlatformMomentConfig.
    val config = DefaultPlatformMomentConfig().apply(block)
    return createMomentSelector(this, config)
}
