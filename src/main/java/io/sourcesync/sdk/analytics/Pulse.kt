package io.sourcesync.sdk.analytics

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonObject

/**
 * SourceSync Analytics Engine
 *
 * A class to handle event tracking and delegation to multiple analytics
 * plugins.
 *
 * This class provides a thread-safe way to queue events and process them
 * asynchronously through a channel.
 *
 * @constructor Creates a new instance of the main Pulse.
 * @property config Configuration including plugins and error callbacks
 */
public class Pulse(public val config: PulseConfig) : AutoCloseable {
    private val logger: Logger = Logger(
        loggerConfigInit(platformLogWriter()),
        Pulse::class.simpleName ?: "UnknownClass",
    )

    private var isClosed: Boolean = false

    // Scope for running the analytics engine
    private val scope = CoroutineScope(
        (config.dispatcher ?: Dispatchers.Default) +
                SupervisorJob()
    )

    // Event channel for queueing events
    private val eventChannel = Channel<TrackEvent>(Channel.BUFFERED)

    // Processing job reference
    private val processingJob = Job()

    // Initialize event processing
    init {
        startEventProcessor()
    }

    /**
     * Starts the event processing loop.
     */
    private fun startEventProcessor() {
        // Passing processingJob here makes it the parent of this coroutine in place of the scope's
        // SupervisorJob, so close() can stop the loop through processingJob.cancel().
        scope.launch(processingJob) {
            logger.d { "Starting event processor" }

            try {
                // Process events while channel is open
                for (event in eventChannel) {
                    // Track for each plugin
                    config.plugins.forEach { plugin ->
                        try {
                            plugin.track(event)
                        } catch (e: Exception) {
                            // A failing plugin is reported and skipped, so the other plugins still
                            // get this event and the loop keeps going.
                            val error = PulsePluginException(plugin.toString(), e)
                            logger.e(error) { "Plugin error" }
                            config.onError?.invoke(error)
                        }
                    }
                }
            } catch (e: CancellationException) {
                logger.d { "Event processor cancelled" }
            } catch (e: Exception) {
                val error = PulseTrackException("Fatal error in event processor", e)
                logger.e(error) { "Error in event processor loop" }
                // Rethrowing ends the loop. Later events stay queued and are never delivered.
                throw error
            } finally {
                logger.d { "Event processor loop ended" }
            }
        }
    }

    /**
     * Ensures cleanup of all resources.
     */
    override fun close() {
        // isClosed is set only after every step succeeds, so a repeated call after a full shutdown
        // does nothing.
        if (isClosed) return

        try {
            logger.d { "Initiating graceful shutdown..." }

            // Close the channel
            eventChannel.close()
            logger.d { "Channel closed" }

            // Let the loop hand the queued events to the plugins, for up to shutdownTimeout
            runBlocking { withTimeoutOrNull(config.shutdownTimeout) { processingJob.children.forEach { it.join() } } }

            // Cancel processing job
            processingJob.cancel()
            logger.d { "Processing job cancelled" }

            // Clean up plugins
            config.plugins.forEach {
                try {
                    if (it is AutoCloseable) {
                        it.close()
                    }
                } catch (e: Exception) {
                    val error = PulsePluginException(it.toString(), e)
                    logger.e(error) { "Error closing plugin" }
                    // The first plugin that fails to close ends the loop. Later plugins stay open,
                    // the scope is not cancelled and isClosed stays false, so close() can be
                    // called again.
                    throw PulseShutdownException("Failed to close plugins", error)
                }
            }
            logger.d { "Plugins cleaned up" }

            scope.cancel()
            // This is set only after the scope is cancelled, so a track() call made during
            // shutdown can still get past checkStatus().
            isClosed = true

            logger.d { "Pulse closed" }
        } catch (e: PulseShutdownException) {
            // This is rethrown unchanged so a plugin failure is not wrapped a second time by the
            // handler below.
            throw e
        } catch (e: Exception) {
            val error = PulseShutdownException("Error during shutdown", e)
            logger.e(error) { "Error during shutdown" }
            throw error
        }
    }

    /**
     * Queues an event for processing.
     *
     * @param eventName The name of the event to track
     * @param payload Event-specific data
     * @param timestamp Event time in epoch milliseconds; the current time if null
     * @throws PulseClosedException if the Pulse is already closed
     * @throws IllegalArgumentException if eventName is blank
     */
    public suspend fun track(
        eventName: String,
        payload: JsonObject? = null,
        timestamp: Long? = null
    ) {
        // The time is taken when the event is queued, not when plugins handle it.
        track(
            TrackEvent(
                eventName,
                payload,
                timestamp ?: Clock.System.now().toEpochMilliseconds()
            )
        )
    }

    /**
     * Queues an event for processing.
     *
     * @param eventName The name of the event to track
     * @param payload Event-specific data
     * @throws PulseClosedException if the Pulse is already closed
     * @throws IllegalArgumentException if eventName is blank
     */
    public suspend fun track(eventName: String, payload: String? = null) {
        track(TrackEvent.create(eventName, payload))
    }

    /**
     * Queues an event for processing.
     *
     * @param trackEvent The track event to queue
     * @throws PulseClosedException if the Pulse is already closed
     * @throws IllegalArgumentException if eventName is blank
     */
    public suspend fun track(trackEvent: TrackEvent) {
        // The closed check runs before name validation, so a closed Pulse reports
        // PulseClosedException even for a blank name.
        checkStatus()

        require(trackEvent.eventName.isNotBlank()) { "Event name cannot be blank" }

        logger.d {
            "Queueing event: ${trackEvent.eventName}, payload: ${trackEvent.payload}"
        }

        try {
            // This suspends the caller while the buffer is full. If the channel is already closed,
            // send throws, and that is wrapped as PulseTrackException.
            eventChannel.send(trackEvent)
        } catch (e: Exception) {
            throw PulseTrackException(
                "Failed to queue event: ${trackEvent.eventName}",
                e
            )
        }
    }

    private fun checkStatus() {
        if (isClosed) throw PulseClosedException()
    }
}

/**
 * Builder-style API for setting the error handler
 */
fun PulseConfig.onError(block: (Throwable) -> Unit) {
    // Replaces any handler set earlier; only the last one applies.
    onError = block
}
