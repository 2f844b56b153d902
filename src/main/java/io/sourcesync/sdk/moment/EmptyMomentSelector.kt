/*
 * Selector that needs no media lookup. It ignores writes to mediaIdResolved and always reports the
 * same fixed MediaId. Every interval gets an EmptyMoment whose query holds only start and
 * duration.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.media.MediaIdentifierResolved

internal class EmptyMomentSelector(
    override var environment: Environment
): MomentSelector {
    override var mediaIdResolved: MediaIdentifierResolved
        get() = MediaIdentifierResolved.MediaId("")
        set(_) { /* no-op */ }

    override suspend fun getMoment(interval: TimeInterval): Moment {
        return EmptyMoment(
            DataTrackQuery(
                start = interval.start,
                duration = interval.duration,
            )
        )
    }
}
