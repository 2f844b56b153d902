package io.sourcesync.sdk.analytics

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Default implementation of PulseConfig
 */
data class DefaultPulseConfig(
    override val plugins: List<PulsePlugin> = mutableListOf(),
    override var dispatcher: CoroutineDispatcher? = null,
    override var shutdownTimeout: Duration = 30.toDuration(DurationUnit.SECONDS),
    override var onError: ((Throwable) -> Unit)? = null
) : PulseConfig
