/*
 * Declares a sealed context carrying a moment interval, an environment and metadata, and routes
 * its JSON through ContextSerializer. The companion's empty() builds a DefaultContext in which
 * callers choose only those three parts.
 */
package io.sourcesync.sdk.context

import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.context.metadata.Metadata
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmStatic

@Serializable(with = ContextSerializer::class)
sealed interface Context {
    val moment: MomentInterval
    val environment: Environment
    val metadata: Metadata

    companion object {
        @JvmStatic
        fun empty(
            moment: MomentInterval = MomentInterval(0, 0),
            environment: Environment = Environment(),
            metadata: Metadata = Metadata()
        ): DefaultContext {
            // after, before and during each start as a fresh TimeWindowContext; empty() offers no
            // way to set them.
            return DefaultContext(
                moment = moment,
                environment = environment,
                metadata = metadata,
                after = TimeWindowContext(),
                before = TimeWindowContext(),
                during = TimeWindowContext()
            )
        }
    }

    /**
     * lookAhead and lookBehind stay null unless given; empty() defaults start and duration to
     * zero.
     */
    @Serializable
    data class MomentInterval(
        val start: Long,
        val duration: Long,
        val lookAhead: Long? = null,
        val lookBehind: Long? = null
    )
}
