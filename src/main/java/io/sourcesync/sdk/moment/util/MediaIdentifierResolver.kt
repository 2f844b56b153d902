/*
 * Turns a moment config into a MediaIdentifier, trying direct media fields first, then a
 * distribution, then a production. For a distribution or production it fetches index data through
 * a newly created API client and takes the media URL from it. As a side effect it also writes the
 * matching ids into the config's environment, creating the environment if there is none. A config
 * with none of these, or index data without media, raises IllegalArgumentException. The companion
 * resolve is a shortcut that builds a resolver and calls it once.
 */
package io.sourcesync.sdk.moment.util

import io.sourcesync.sdk.app.PlatformApp
import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.experience.Distribution
import io.sourcesync.sdk.experience.DistributionIdentifier
import io.sourcesync.sdk.experience.ExperienceIndexData
import io.sourcesync.sdk.experience.Production
import io.sourcesync.sdk.experience.ProductionIdentifier
import io.sourcesync.sdk.media.MediaIdentifier
import io.sourcesync.sdk.moment.PlatformMomentConfig
import io.sourcesync.sdk.resource.DefaultSourceApiClient
import io.sourcesync.sdk.resource.SourceApiClient

class MediaIdentifierResolver(private val app: PlatformApp) {

    companion object {
        @JvmStatic
        suspend fun resolve(
            app: PlatformApp,
            config: PlatformMomentConfig
        ): MediaIdentifier =
            MediaIdentifierResolver(app).resolveMediaIdentifier(config)
    }


    /**
     * Direct fields win even when a distribution or production is also set. A distribution needs
     * an id or clientId and a production needs an id, or it is skipped.
     */
    suspend fun resolveMediaIdentifier(
        config: PlatformMomentConfig
    ): MediaIdentifier {

        // direct
        getDirectMediaIdentifier(config)?.let {
            return it
        }

        config.distribution?.takeIf { it.id != null || it.clientId != null }?.let { dist ->
            return resolveDistributionMediaIdentifier(config, dist)
        }
        config.production?.takeIf { it.id != null }?.let { prod ->
            return resolveProductionMediaIdentifier(config, prod)
        }

        throw IllegalArgumentException("Media identifier not provided")
    }

    /**
     * Any one of the four fields is enough, and the rest are passed through, possibly null.
     */
    private fun getDirectMediaIdentifier(
        config: PlatformMomentConfig
    ): MediaIdentifier? =
        if (config.mediaId == null && config.mediaUrlHash == null && config.mediaUrl == null && config.extMediaId == null) {
            null
        } else {
            MediaIdentifier(
                mediaId = config.mediaId,
                mediaUrlHash = config.mediaUrlHash,
                mediaUrl = config.mediaUrl,
                extMediaId = config.extMediaId
            )
        }

    private suspend fun resolveDistributionMediaIdentifier(
        config: PlatformMomentConfig,
        distribution: DistributionIdentifier
    ): MediaIdentifier {

        val sourcesync: SourceApiClient = DefaultSourceApiClient(app)
        val ixResponse = sourcesync.getDistributionIndexData(distribution)
        // The environment is updated only when media is found, so a lookup without media leaves
        // the config unchanged before the throw.
        ixResponse.config?.content?.media?.let { mediaValue ->
            updateEnvironmentForDistribution(config, distribution, ixResponse)
            return MediaIdentifier(mediaUrl = mediaValue)
        } ?: throw IllegalArgumentException("Provided distribution does not have media")
    }

    private suspend fun resolveProductionMediaIdentifier(
        config: PlatformMomentConfig,
        production: ProductionIdentifier
    ): MediaIdentifier {

        val sourcesync = DefaultSourceApiClient(app)
        val ixResponse = sourcesync.getProductionIndexData(production)
        ixResponse.config?.content?.media?.let { mediaValue ->
            updateEnvironmentForProduction(config, production)
            return MediaIdentifier(mediaUrl = mediaValue)
        } ?: throw IllegalArgumentException("Provided production does not have media")
    }


    private fun updateEnvironmentForDistribution(
        config: PlatformMomentConfig,
        distribution: DistributionIdentifier,
        indexData: ExperienceIndexData
    ) {
        // An existing environment object is mutated in place, so only its distribution and
        // production change.
        val newEnvironment = config.environment ?: Environment()
        newEnvironment.distribution = Distribution(id = distribution.id)
        // If the index data names no production, any production already in the environment is
        // kept.
        indexData.production?.id?.let { productionId ->
            newEnvironment.production = Production(id = productionId)
        }
        config.environment = newEnvironment
    }

    private fun updateEnvironmentForProduction(
        config: PlatformMomentConfig,
        production: ProductionIdentifier
    ) {
        val newEnvironment = config.environment ?: Environment()
        // Unlike the distribution path, this sets only the production and leaves any distribution
        // as it was.
        newEnvironment.production = Production(id = production.id)
        config.environment = newEnvironment
    }

}
