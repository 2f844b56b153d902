/*
 * Contract for any source that produces effects for a data track query window.
 */
package io.sourcesync.sdk.content

import io.sourcesync.sdk.context.Effect
import io.sourcesync.sdk.moment.DataTrackQuery

interface EffectsSource {
    suspend fun getEffects(
        query: DataTrackQuery,
    ): List<Effect>
}
