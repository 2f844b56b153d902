/*
 * Extracts UTM fields from an event payload and computes a zone's current UTC offset in minutes
 * for the Pulse query parameters.
 */
@file:JvmName("PlatformPulsePluginKt")

package io.sourcesync.sdk.app.pulse

import io.sourcesync.sdk.analytics.UtmParameters

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.offsetAt
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * A missing key or a non-primitive value gives a null field, for example {"utm_source": ["a"]}
 * yields a null source.
 */
fun getUtmParameterFromJsonObject(jsonObject: JsonObject): UtmParameters =
    UtmParameters(
        source = jsonObject["utm_source"]?.getStringSafely(),
        medium = jsonObject["utm_medium"]?.getStringSafely(),
        term = jsonObject["utm_term"]?.getStringSafely(),
        content = jsonObject["utm_content"]?.getStringSafely(),
        campaign = jsonObject["utm_campaign"]?.getStringSafely()
    )

/**
 * JsonNull gives null through contentOrNull, while numbers and booleans give their literal text,
 * so 5 becomes "5".
 */
fun JsonElement.getStringSafely(): String? =
    if (this is JsonPrimitive) contentOrNull else null

/**
 * The offset is read at the current instant, so daylight saving counts as it stands when called.
 * Division truncates toward zero, so -12600 seconds (UTC-3:30) gives -210.
 */
fun getOffsetMinutes(timeZone: TimeZone): Int {
    val utcNow = Clock.System.now()
    val offsetInSeconds = timeZone.offsetAt(utcNow).totalSeconds
    return offsetInSeconds / 60
}
