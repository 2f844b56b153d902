/*
 * A moment with no data behind it. getContext ignores refresh and returns default Environment and
 * Metadata with empty before, during and after windows. format passes the formatter a default
 * MomentState.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.DefaultContext
import io.sourcesync.sdk.context.TimeWindowContext
import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.context.metadata.Metadata

internal class EmptyMoment(
    override val query: DataTrackQuery
): Moment {
    override suspend fun getContext(refresh: Boolean): DefaultContext {
        return DefaultContext(
            moment = momentInterval,
            environment = Environment(),
            metadata = Metadata(),
            after = TimeWindowContext(),
            before = TimeWindowContext(),
            during = TimeWindowContext(),
        )
    }

    override fun <T> format(formatter: (MomentState) -> T): T {
        return formatter(MomentState())
    }

}
