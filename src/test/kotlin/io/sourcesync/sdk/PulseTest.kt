/*
 * Tests the pulse's refusal rules, how a plugin failure is kept from reaching the other plugins,
 * the parsing of event payloads, the merging of UTM values and the user-agent and time zone
 * helpers, all without a server.
 */
package io.sourcesync.sdk

import io.sourcesync.sdk.analytics.DefaultPulseConfig
import io.sourcesync.sdk.analytics.PulseClosedException
import io.sourcesync.sdk.analytics.PulseFactory
import io.sourcesync.sdk.analytics.PulsePlugin
import io.sourcesync.sdk.analytics.PulsePluginException
import io.sourcesync.sdk.analytics.TrackEvent
import io.sourcesync.sdk.analytics.UtmParameters
import io.sourcesync.sdk.app.pulse.getOffsetMinutes
import io.sourcesync.sdk.platform.DeviceInfo
import io.sourcesync.sdk.platform.toUserAgentString
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.asTimeZone
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull

class PulseTest {

    @Test
    fun `a blank event name and a closed pulse are refused`() = runBlocking<Unit> {
        val pulse = PulseFactory.create()
        // A name made only of whitespace counts as blank and is refused with
        // IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { pulse.track(TrackEvent(" ")) }
        pulse.close()
        // Once the pulse is closed, track throws PulseClosedException instead of dropping the
        // event.
        assertFailsWith<PulseClosedException> { pulse.track(TrackEvent("view")) }
    }

    @Test
    fun `a failing plugin is reported while the others still get the event`() = runBlocking<Unit> {
        val delivered = CompletableDeferred<TrackEvent>()
        val errors = CopyOnWriteArrayList<Throwable>()
        val failing = object : PulsePlugin {
            // This plugin throws on every event it receives.
            override suspend fun track(event: TrackEvent) = throw IOException("down")
        }
        val working = object : PulsePlugin {
            override suspend fun track(event: TrackEvent) {
                delivered.complete(event)
            }
        }
        // onError collects the plugin failures, while the working plugin must still receive the
        // event.
        val pulse = PulseFactory.create(DefaultPulseConfig(listOf(failing, working), onError = { errors += it }))
        pulse.track(TrackEvent("view"))
        assertEquals("view", withTimeout(5000) { delivered.await() }.eventName)
        // The plugin's IOException reaches onError wrapped in PulsePluginException.
        assertIs<PulsePluginException>(errors.single())
        pulse.close()
    }

    @Test
    fun `only a JSON object becomes an event's payload`() {
        // A JSON array and malformed JSON both leave the payload null rather than throwing.
        assertNull(TrackEvent.create("view", "[1,2]").payload)
        assertNull(TrackEvent.create("view", "{broken").payload)
        assertEquals("b", TrackEvent.create("view", """{"a":"b"}""").payload?.get("a")?.jsonPrimitive?.content)
    }

    @Test
    fun `merged UTM parameters keep the last value of each field`() {
        // The later value wins field by field, and a null in the later one does not erase the
        // earlier medium.
        val merged = UtmParameters.merge(UtmParameters(source = "a", medium = "b"), UtmParameters(source = "c"))
        assertEquals(UtmParameters(source = "c", medium = "b"), merged)
    }

    @Test
    fun `user agent and time zone offset`() {
        // The OS name loses its spaces, the space in the architecture becomes an underscore, and
        // the result has the form OS/arch (version).
        assertEquals("MacOSX/arm_64 (14.1)", DeviceInfo("arm 64", "14.1", "Mac OS X").toUserAgentString())
        // Minus 3 h 30 min becomes -210 minutes; the sign is kept.
        assertEquals(-210, getOffsetMinutes(UtcOffset(hours = -3, minutes = -30).asTimeZone()))
    }
}
