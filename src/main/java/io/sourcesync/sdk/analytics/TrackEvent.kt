package io.sourcesync.sdk.analytics

import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Event data class for analytics events
 */
data class TrackEvent(
    val eventName: String,
    val payload: JsonObject? = null,
    val timestamp: Long = Clock.System.now().toEpochMilliseconds()
) {
    companion object {
        /**
         * Java-friendly factory method for creating events with JSON string payload
         * 
         * @param eventName The name of the event
         * @param jsonString The JSON payload as a string
         * @param timestamp The timestamp of the event
         * @return A new TrackEvent instance
         */
        @JvmStatic
        fun create(eventName: String, jsonString: String?, timestamp: Long = Clock.System.now().toEpochMilliseconds()): TrackEvent {
            // A null, empty or whitespace-only string gives an event with no payload.
            val payload = if (jsonString.isNullOrBlank()) null else {
                try {
                    // JSON that fails to parse, or that is valid but not an object (for example
                    // "[1,2]" or "42"), makes jsonObject or the parser throw; the catch then turns
                    // this into a null payload, so bad input never stops the event from being
                    // created.
                    val jsonElement = Json.parseToJsonElement(jsonString)
                    jsonElement.jsonObject
                } catch (e: Exception) {
                    null
                }
            }
            // The default timestamp is taken when create is called, in milliseconds since the Unix
            // epoch.
            return TrackEvent(eventName, payload, timestamp)
        }
    }
}
