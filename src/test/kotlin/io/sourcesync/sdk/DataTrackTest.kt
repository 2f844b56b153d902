/*
 * Tests the static helpers of StandardDataTracksToContextPlugin, the type-based decoding of
 * DataTrackDeserializer and the failure caching of BaseDataTrackClient, all without a server. The
 * item helper builds DataTrackItemImpl with JsonNull data because only the timings matter to these
 * helpers.
 */
package io.sourcesync.sdk

import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.datatrack.DataTrackDeserializer
import io.sourcesync.sdk.datatrack.DataTrackItemImpl
import io.sourcesync.sdk.datatrack.DataTrackStandardCategory
import io.sourcesync.sdk.datatrack.DataTrackStandardCategoryContentSafety
import io.sourcesync.sdk.datatrack.DataTrackStandardChapter
import io.sourcesync.sdk.datatrack.DataTrackStandardKeyword
import io.sourcesync.sdk.datatrack.DataTrackStandardSentiment
import io.sourcesync.sdk.datatrack.DataTrackStandardTranscript
import io.sourcesync.sdk.datatrack.JsonDataTrack
import io.sourcesync.sdk.moment.DataTrackQuery
import io.sourcesync.sdk.moment.plugin.StandardDataTracksToContextPlugin.Companion.getDataTrackSegment
import io.sourcesync.sdk.moment.plugin.StandardDataTracksToContextPlugin.Companion.getDuration
import io.sourcesync.sdk.moment.plugin.request.BaseDataTrackClient
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs

class DataTrackTest {

    private fun item(start: Long?, end: Long? = null, duration: Long? = null) =
        DataTrackItemImpl(start = start, end = end, duration = duration, data = JsonNull)

    @Test
    fun `items fall before, during or after the query window`() {
        // The query window runs from 1000 to 1500 ms: start plus duration.
        val query = DataTrackQuery(mediaId = "m", start = 1000, duration = 500)
        // End 999 stops one ms before the window starts.
        assertEquals("before", getDataTrackSegment(item(0, end = 999), query))
        // Without an end, the end is start plus duration: 500 + 499 = 999, still before.
        assertEquals("before", getDataTrackSegment(item(500, duration = 499), query))
        // An end of exactly 1000 touches the window start and already counts as during, so both
        // bounds are inclusive.
        assertEquals("during", getDataTrackSegment(item(0, end = 1000), query))
        // A start of exactly 1500 equals the window end and is during.
        assertEquals("during", getDataTrackSegment(item(1500), query))
        // An item with no start is always placed during.
        assertEquals("during", getDataTrackSegment(item(null), query))
        // A start of 1501 is past the window end of 1500.
        assertEquals("after", getDataTrackSegment(item(1501, duration = 5), query))
    }

    @Test
    fun `an item's duration is its own, else end minus start`() {
        // A given duration wins over end minus start, which would be 500.
        assertEquals(200, getDuration(item(1000, end = 1500, duration = 200)))
        assertEquals(500, getDuration(item(1000, end = 1500)))
        // A missing start counts as 0, so an end of 300 gives 300.
        assertEquals(300, getDuration(item(null, end = 300)))
        // With no end and no duration there is nothing to derive the duration from, so it is null.
        assertEquals(null, getDuration(item(1000)))
    }

    @Test
    fun `tracks decode by their type, unknown ones as raw JSON, with fractional and string timings`() {
        // Each call wraps one item in a track whose type sits in defaults. The start is fractional
        // (1000.9) and the end is a string ("2500.5"), so every case also tests the lenient timing
        // parsing.
        fun decode(type: String, data: String): DataTrack<*> = Json.decodeFromString(
            DataTrackDeserializer(),
            """{"v":1,"defaults":{"type":"$type"},"items":[{"start":1000.9,"end":"2500.5","data":$data}]}"""
        )
        assertIs<DataTrackStandardKeyword>(decode("keyword", """[{"keyword":"k"}]"""))
        assertIs<DataTrackStandardCategory>(decode("category", """[{"cat":"c","cattax":2}]"""))
        // content-safety takes cattax as a string, where category takes it as a number.
        assertIs<DataTrackStandardCategoryContentSafety>(decode("content-safety", """[{"cat":"c","cattax":"gars"}]"""))
        assertIs<DataTrackStandardTranscript>(decode("transcript", """{"text":"t"}"""))
        assertIs<DataTrackStandardChapter>(decode("chapter", """{"gist":"g"}"""))
        assertIs<DataTrackStandardSentiment>(decode("sentiment", """{"sentiment":"s","score":0.5}"""))
        // An unknown type does not fail; it decodes to JsonDataTrack with its data kept raw.
        val unknown = decode("mood", """{"x":1}""")
        assertIs<JsonDataTrack>(unknown)
        // Fractions are cut off, not rounded: 1000.9 becomes 1000 and "2500.5" becomes 2500.
        assertEquals(listOf(1000L, 2500L), unknown.items.single().let { listOf(it.start, it.end) })
    }

    @Test
    fun `a failed fetch is cached and rethrown without fetching again`() = runBlocking<Unit> {
        var fetches = 0
        val client = object : BaseDataTrackClient() {
            override suspend fun fetchDataTracks(query: DataTrackQuery): List<DataTrack<*>> {
                fetches++
                throw IOException("down")
            }
        }
        val query = DataTrackQuery(mediaId = "m", start = 0, duration = 0)
        // The first failure comes wrapped in DataTrackFetchException. The second call rethrows the
        // cached IOException itself without fetching again, which is why fetches stays at 1.
        assertFailsWith<BaseDataTrackClient.DataTrackFetchException> { client.request(query) }
        assertFailsWith<IOException> { client.request(query) }
        assertEquals(1, fetches)
    }
}
