package io.sourcesync.sdk.analytics

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.time.Duration

/**
 * Configuration for a Pulse analytics instance
 */
interface PulseConfig {
    val plugins: List<PulsePlugin>
    /**
     * When null, no dispatcher is chosen by this config.
     */
    var dispatcher: CoroutineDispatcher?
    var shutdownTimeout: Duration
    /**
     * Called with failures that are reported rather than thrown; may stay null.
     */
    var onError: ((Throwable) -> Unit)?

    companion object {
        /**
         * Java-friendly factory method to create a default PulseConfig
         */
        @JvmStatic
        fun createDefault(): PulseConfig {
            // Gives no plugins, no dispatcher, a 30 second shutdown timeout and no error handler.
            return DefaultPulseConfig()
        }
        
        /**
         * Java-friendly factory method with plugins
         */
        @JvmStatic
        fun createDefault(plugins: List<PulsePlugin>): PulseConfig {
            return DefaultPulseConfig(plugins)
        }
    }
}
