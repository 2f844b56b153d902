/*
 * Declares the moment lookup contract and a suspending factory that builds the default selector
 * and runs its initialization before returning it.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.media.MediaIdentifier
import io.sourcesync.sdk.media.MediaIdentifierResolved
import io.sourcesync.sdk.moment.plugin.MomentPluginEvent
import io.sourcesync.sdk.moment.plugin.MomentPluginHook
import io.sourcesync.sdk.util.plugin.PluginCore

interface MomentSelector {
    var environment: Environment
    var mediaIdResolved: MediaIdentifierResolved

    suspend fun getMoment(interval: TimeInterval): Moment
    
    companion object {
        @JvmStatic
        suspend fun create(
            mediaIdentifier: MediaIdentifier,
            pluginCore: PluginCore<MomentPluginEvent, MomentPluginHook>,
            momentApiClient: MomentApiClient,
            environment: Environment
        ): MomentSelector {
            val selector = DefaultMomentSelector(mediaIdentifier, pluginCore, momentApiClient, environment)
            // init runs before the selector is returned, so callers of create always get a set-up
            // selector, while constructing DefaultMomentSelector directly leaves this call to the
            // caller.
            selector.init()
            return selector
        }
    }
}
