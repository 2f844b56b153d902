/*
 * Sends each analytics event as an HTTP GET whose query string carries the event, app, device,
 * session and UTM data. track turns the event into parameters with toMap, then sends one request
 * per base URL in list order, all through a single shared HTTP client that close releases. appId
 * and userId are mutable and are read each time toMap runs, so a change applies to every later
 * event.
 */
package io.sourcesync.sdk.app.pulse

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.URLBuilder
import io.ktor.http.isSuccess
import io.sourcesync.sdk.analytics.PulsePlugin
import io.sourcesync.sdk.analytics.TrackEvent
import io.sourcesync.sdk.analytics.UtmParameters
import io.sourcesync.sdk.platform.toUserAgentString

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Platform-specific implementation of PulsePlugin
 * Handles HTTP GET requests containing tracking data to specified endpoints
 */
class PlatformPulsePlugin(
    val baseUrls: List<String>,
    var appId: String,
    var userId: String? = null,
    val config: PlatformPulseConfig
) : PulsePlugin, AutoCloseable {
    private val client = HttpClient()
    private val logger = Logger(
        loggerConfigInit(platformLogWriter()),
        PlatformPulsePlugin::class.simpleName ?: "UnknownClass"
    )

    /**
     * A non-success status is only logged and the loop goes on to the next URL, but an exception
     * thrown by the request ends the loop, so the later base URLs get nothing for this event.
     */
    override suspend fun track(event: TrackEvent) {
        val params = toMap(event)
        baseUrls.forEach { baseUrl ->
            val urlBuilder = URLBuilder(baseUrl).apply {
                // Appending keeps any values already in the base URL's query string, so a key that
                // is already present gets a second value instead of being replaced.
                params.forEach { (key, value) ->
                    this.parameters.append(key, value)
                }

                if (config.isMobileDevice) {
                    this.parameters.append("md", "true")
                }
            }

            logger.d{"Pulse URL: $urlBuilder"}
            // Requests run one after another, so track returns only after the last base URL has
            // responded.
            val response: HttpResponse = client.get(urlBuilder.buildString())
            logger.d{"API Response status: ${response.status.value}"}

            if (!response.status.isSuccess()) {
                logger.e { "Failed to send Pulse event: ${response.status}" }
            } else {
                // Text longer than 500 characters is cut, so a 620-character string logs as its
                // first 500 characters followed by "...".
                logger.d {  "Pulse Response body: ${response.toString().take(500)}${if (response.toString().length > 500) "..." else ""}" }
            }
        }
    }

    /**
     * Every value is a string: ts is the timestamp's text, and tz is the zone's offset in minutes
     * at the moment of the call, for example -300 for UTC-5.
     */
    fun toMap(event: TrackEvent): Map<String, String> {
        val jsonObject = event.payload
        val utmParams = jsonObject?.let { getUtmParameterFromJsonObject(it) }
        // The config's UTM set goes first and the payload's set second, and a null payload leaves
        // only the config set to merge.
        val finalUtmParams = UtmParameters.merge(listOfNotNull(config.utmParameters, utmParams))

        val baseParams = mapOf(
            "id" to appId,
            "ev" to event.eventName,
            "v" to config.pulseVersion,
            "ts" to event.timestamp.toString(),
            "ua" to config.deviceInfo.toUserAgentString(),
            "tz" to getOffsetMinutes(config.timezone).toString()
        )

        // Entries whose value is empty are dropped, so absent screen name, payload or UTM fields
        // add no query parameter; uid carries the user id and sid the session id.
        val conditionalParams = mapOf(
            "uid" to userId.orEmpty(),
            "sid" to config.sessionId,
            "dl" to config.screenName.orEmpty(),
            "ed" to jsonObject?.let { Json.encodeToString(JsonObject.serializer(), it) }.orEmpty(),
            "utm_source" to finalUtmParams.source.orEmpty(),
            "utm_medium" to finalUtmParams.medium.orEmpty(),
            "utm_term" to finalUtmParams.term.orEmpty(),
            "utm_content" to finalUtmParams.content.orEmpty(),
            "utm_campaign" to finalUtmParams.campaign.orEmpty()
        ).filterValues { it.isNotEmpty() }

        // The base and conditional key sets never overlap, so the plus drops nothing, and all six
        // base keys are always sent.
        return baseParams + conditionalParams
    }

    /** Pulse.close() calls this, releasing the one HTTP client that every event is sent with. */
    override fun close() = client.close()

}
