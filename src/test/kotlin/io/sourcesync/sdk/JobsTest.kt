/*
 * Runs every public job end to end against the StandIn server: app lifecycle, index data lookup,
 * time-sliced metadata, media lookup, effects, plugins and hooks, pixel tracking and the interval
 * tree. The tests share only the server and its pixel log; the pixel test filters the log by its
 * own app id, so lines written by other tests do not disturb it. The expected values are the
 * fixtures the server returns for each key and id.
 */
package io.sourcesync.sdk

import io.sourcesync.sdk.analytics.PulseConfig
import io.sourcesync.sdk.analytics.PulseFactory
import io.sourcesync.sdk.analytics.TrackEvent
import io.sourcesync.sdk.app.AppGroupIdentifier
import io.sourcesync.sdk.app.pulse.GetPlatformPulseConfig
import io.sourcesync.sdk.app.pulse.PlatformPulsePlugin
import io.sourcesync.sdk.content.ContentFactory
import io.sourcesync.sdk.context.DefaultContext
import io.sourcesync.sdk.context.metadata.Metadata
import io.sourcesync.sdk.moment.TimeInterval
import io.sourcesync.sdk.moment.createPlatformMomentSelector
import io.sourcesync.sdk.moment.distribution
import io.sourcesync.sdk.moment.plugin.MomentPlugin
import io.sourcesync.sdk.moment.plugin.MomentPluginCore
import io.sourcesync.sdk.moment.plugin.MomentPluginHook
import io.sourcesync.sdk.moment.plugin.request.SimpleDataTrackClient
import io.sourcesync.sdk.moment.production
import io.sourcesync.sdk.util.StaticIntervalTree
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/** One test for each job of the library, through its public calls against the stand-in. */
class JobsTest {

    @Test
    fun `an app is created from its key and closed`() = runBlocking<Unit> {
        val app = StandIn.app()
        // With no config override, both ids come from the payload of test-key.
        assertEquals(AppGroupIdentifier("org-1", "legacy-1"), app.groupIdentifier)
        assertEquals("dark", app.keyPayload.value?.get("theme")?.jsonPrimitive?.content)
        app.checkStatus()
        app.close()
        // close sets isValid to false, so checkStatus fails again exactly as it would before init.
        assertFailsWith<IllegalStateException> { app.checkStatus() }
        // The payload of bare-org-key has no legacy id, so that half of the identifier is null.
        assertEquals(AppGroupIdentifier("org-3", null), StandIn.app("bare-org-key").groupIdentifier)
    }

    @Test
    fun `content holds the experience of a distribution id, client id or production id`() = runBlocking<Unit> {
        val app = StandIn.app()
        val byId = ContentFactory.create(app) { distribution { id = 10 } }.getIndexData()
        val byClientId = ContentFactory.create(app) { distribution { clientId = "ocean-web" } }.getIndexData()
        val byProduction = ContentFactory.create(app) { production { id = 20 } }.getIndexData()
        assertEquals("Ocean Life", byId.config?.content?.title)
        // Lookup by distribution id also gives the production the distribution belongs to.
        assertEquals(20L, byId.production?.id)
        assertEquals(10L, byClientId.distribution?.id)
        // A production id leads to that production's own experience, whose title differs from the
        // one distribution 10 gives.
        assertEquals("Ocean Life (preview)", byProduction.config?.content?.title)
    }

    @Test
    fun `a moment's metadata holds the tracks of its time only`() = runBlocking<Unit> {
        val app = StandIn.app()
        val content = ContentFactory.create(app) { mediaId = "media-1" }
        // The cast reaches the before, during and after parts of the context, which are checked
        // below.
        val context = content.getContext(1000) as DefaultContext
        val metadata = context.metadata
        assertEquals(listOf("ocean", "waves"), metadata.keywordNames())
        // Category keys are JSON primitives; content turns them into the strings "2" and "7".
        assertEquals(setOf("2", "7"), metadata.categories.keys.map { it.content }.toSet())
        assertEquals(listOf("gars"), metadata.contentSafetyCategories.keys.map { it.content })
        assertEquals(listOf("Welcome to the coast."), metadata.transcripts.map { it.text })
        assertEquals(listOf("Arrival"), metadata.chapters.map { it.gist })
        assertEquals(listOf("positive"), metadata.sentiments.map { it.sentiment })
        // At 1000 ms all metadata falls in the during window, and the before and after windows are
        // empty.
        assertEquals(metadata, context.during.metadata)
        assertEquals(Metadata(), context.before.metadata)
        assertEquals(Metadata(), context.after.metadata)

        // A selector built directly with a zero-length interval at 12000 ms takes the same path as
        // content.getMetadata does.
        val later = app.createPlatformMomentSelector { mediaId = "media-1" }
            .getMoment(TimeInterval(12000, 0)).getContext().metadata
        assertEquals(listOf("beach"), later.keywordNames())
        assertEquals(listOf("The tide comes in."), later.transcripts.map { it.text })
        // The 1000-2000 transcript has an end and no duration: it is not open-ended.
        assertEquals(Metadata(), content.getMetadata(60000))
    }

    @Test
    fun `media by URL and by external id give the same tracks`() = runBlocking<Unit> {
        val app = StandIn.app()
        // The URL is hashed and the external id goes through the legacy organization; both must
        // reach the same ocean tracks.
        val byUrl = ContentFactory.create(app) { mediaUrl = "https://videos.example/ocean.mp4" }.getMetadata(1000)
        val byExternalId = ContentFactory.create(app) { extMediaId = "ext-ocean" }.getMetadata(1000)
        assertEquals(listOf("ocean", "waves"), byUrl.keywordNames())
        assertEquals(byUrl, byExternalId)
    }

    @Test
    fun `effects hold the resolved rule activations and the experience's activations`() = runBlocking<Unit> {
        val content = ContentFactory.create(StandIn.app()) { distribution { id = 10 } }
        // The rule's effect comes first and the experience's own activation follows it.
        assertEquals(listOf("rule-trivia", "activation-from-experience"), content.getEffects(1000).effects?.map { it.id })
        // getActivations flattens the effects into activation names in the same order.
        assertEquals(listOf("Trivia", "Shop the look"), content.getActivations(1000).map { it.name })
    }

    @Test
    fun `an own data track client and a caller's plugin take part in a moment`() = runBlocking<Unit> {
        val app = StandIn.app()
        val seen = mutableListOf<String>()
        val plugin = object : MomentPlugin {
            override val name = "recorder"
            override suspend fun init(core: MomentPluginCore) {
                // The hooks record how many tracks arrived and how many keywords the updated
                // context holds.
                core.addHook(MomentPluginHook.DataTracksReceived::class) { seen += "received ${it.dataTracks.size}" }
                core.addHook(MomentPluginHook.ContextUpdate::class) { seen += "updated ${it.context.metadata.keywords.size}" }
            }
        }
        // The placeholders in these templates are filled from the query; legacy-1 is the legacy
        // organization of test-key.
        val client = SimpleDataTrackClient(
            "/media/by-media-id/{mediaId}/tracks?start={start}&duration={duration}",
            "/media/organization/legacy-1/by-external-id/{extMediaId}/tracks?start={start}&duration={duration}",
            app.contentApiClient
        )
        val content = ContentFactory.create(app) {
            extMediaId = "ext-ocean"
            dataTrackClient = client
            plugins(plugin)
        }
        assertEquals(listOf("ocean", "waves"), content.getMetadata(1000).keywordNames())
        // Six tracks arrive (one per kind checked above), then the context update sees two
        // keywords, and received is always recorded before updated.
        assertEquals(listOf("received 6", "updated 2"), seen)
    }

    @Test
    fun `each tracked event reaches the pixel with its parameters`() = runBlocking<Unit> {
        val app = StandIn.app()
        // Passing true here makes md=true appear on the play line below.
        val config = GetPlatformPulseConfig.pulseConfig(true)
        val plugin = PlatformPulsePlugin(app.pulseUrls, "pixel-app", "user-7", config)
        val pulse = PulseFactory.create(PulseConfig.createDefault(listOf(plugin)))
        pulse.track(TrackEvent.create("play", """{"utm_source":"news","utm_campaign":"spring"}"""))
        pulse.track(TrackEvent("pause"))
        pulse.close()
        // Pixel lines can arrive in any order; sorting on the boolean puts play, where it is
        // false, first.
        val (play, pause) = StandIn.pixelLines("pixel-app", 2).sortedBy { it["ev"] != "play" }
        // uid comes from the plugin's user id and sid from the config's session id.
        assertEquals(listOf("user-7", config.sessionId), listOf(play["uid"], play["sid"]))
        assertEquals(listOf("news", "spring", "true"), listOf(play["utm_source"], play["utm_campaign"], play["md"]))
        assertEquals("pause", pause["ev"])
        // pause carried no payload, so its line has no UTM fields.
        assertEquals(null, pause["utm_source"])
    }

    @Test
    fun `the interval tree answers as a plain scan does`() {
        // A fixed seed makes the 300 random intervals, each 0 to 79 ms long, the same on every
        // run.
        val random = Random(7)
        val intervals = List(300) { i ->
            val start = random.nextLong(0, 1000)
            Triple(i, start, start + random.nextLong(0, 80))
        }
        val tree = StaticIntervalTree.from(intervals, { it.second }, { it.third })
        for (point in -5L..1100L step 3) {
            // The expected set comes from a brute-force scan with both ends inclusive, stepping
            // through the points 3 ms apart.
            val expected = intervals.filter { it.second <= point && point <= it.third }.toSet()
            assertEquals(expected, tree.intervalsContainingPoint(point).toSet())
        }
        val options = listOf(
            StaticIntervalTree.SearchOptions(),
            StaticIntervalTree.SearchOptions(startExclusive = true, endExclusive = true),
            StaticIntervalTree.SearchOptions(overlapThreshold = 0.5)
        )
        repeat(200) {
            val start = random.nextLong(-10, 1100)
            val query = Triple(-1, start, start + random.nextLong(0, 120))
            for (option in options) {
                // Reference rule: startExclusive turns query start <= e into <, and endExclusive
                // turns query end >= s into >. The threshold compares the overlap with the
                // interval's own length; for example, interval 100..200 against query 150..400
                // overlaps by 50, a ratio of 0.5, which a 0.5 threshold keeps.
                val expected = intervals.filter { (_, s, e) ->
                    val startIn = if (option.startExclusive) query.second < e else query.second <= e
                    val endIn = if (option.endExclusive) query.third > s else query.third >= s
                    val overlap = maxOf(0L, minOf(query.third, e) - maxOf(query.second, s))
                    startIn && endIn && (option.overlapThreshold?.let { overlap / (e - s).toDouble() >= it } ?: true)
                }.toSet()
                // The message names the query and the option, so a failure points to its exact
                // case.
                assertEquals(expected, tree.intervalsOverlappingInterval(query, option).toSet(), "$query $option")
            }
        }
    }
}
