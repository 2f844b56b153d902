/*
 * Describes the mutable settings a caller fills in to build a platform moment selector: media
 * identifiers, production or distribution, environment, an optional data track client and extra
 * plugins.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.experience.DistributionIdentifier
import io.sourcesync.sdk.experience.ProductionIdentifier
import io.sourcesync.sdk.moment.plugin.MomentPlugin
import io.sourcesync.sdk.moment.plugin.request.DataTrackClient

interface PlatformMomentConfig {
    // Media identifiers
    var mediaId: String?
    var mediaUrlHash: String?
    var mediaUrl: String?
    var extMediaId: String?
    
    // Production/Distribution
    var distribution: DistributionIdentifier?
    var production: ProductionIdentifier?
    
    // Environment
    var environment: Environment?
    
    // DataTrackClient
    var dataTrackClient: DataTrackClient?
    
    // Plugins
    var plugins: MutableList<MomentPlugin>
    
    // Helper method for adding plugins
    fun plugins(vararg plugins: MomentPlugin) {
        // Appends after any plugins already present, so repeated calls accumulate rather than
        // replace, and argument order is kept.
        this.plugins.addAll(plugins)
    }
}
