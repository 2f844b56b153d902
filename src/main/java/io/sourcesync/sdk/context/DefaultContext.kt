/*
 * Bundles a Context's moment, environment and metadata with three time-window contexts in one data
 * class that kotlinx.serialization can encode and decode.
 */
package io.sourcesync.sdk.context

import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.context.metadata.Metadata
import kotlinx.serialization.Serializable

/**
 * Every property type, including the three window fields, needs its own serializer, or the
 * serialization plugin rejects this class when it compiles.
 */
@Serializable
data class DefaultContext(
    override val moment: Context.MomentInterval,
    override val environment: Environment,
    override val metadata: Metadata,
    val after: TimeWindowContext,
    val before: TimeWindowContext,
    val during: TimeWindowContext
) : Context
