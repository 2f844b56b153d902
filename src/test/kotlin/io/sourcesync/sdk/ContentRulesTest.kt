/*
 * Checks the rules behind app init, media lookup, error reporting and activation resolving, mostly
 * through ContentFactory and apps that StandIn builds for different keys. Each test makes its own
 * app or resolver, so the StandIn server is the only state the tests share. The last test swaps in
 * a SourceApiClient object that records every id it is asked for, so the recorded list shows which
 * resolves hit the API and which were answered from a cache.
 */
package io.sourcesync.sdk

import io.sourcesync.sdk.app.AppGroupIdentifier
import io.sourcesync.sdk.content.Activation
import io.sourcesync.sdk.content.ContentFactory
import io.sourcesync.sdk.content.GetContentConfig
import io.sourcesync.sdk.context.EffectContentActivationResolved
import io.sourcesync.sdk.context.metadata.Metadata
import io.sourcesync.sdk.experience.DistributionIdentifier
import io.sourcesync.sdk.experience.ExperienceIdentifier
import io.sourcesync.sdk.experience.ProductionIdentifier
import io.sourcesync.sdk.media.toMediaUrlHash
import io.sourcesync.sdk.moment.DefaultMomentSelector
import io.sourcesync.sdk.moment.createPlatformMomentSelector
import io.sourcesync.sdk.moment.distribution
import io.sourcesync.sdk.moment.plugin.MomentPlugin
import io.sourcesync.sdk.moment.plugin.MomentPluginCore
import io.sourcesync.sdk.moment.plugin.MomentPluginEvent
import io.sourcesync.sdk.moment.production
import io.sourcesync.sdk.resource.ActivationResolver
import io.sourcesync.sdk.resource.DefaultActivationResolver
import io.sourcesync.sdk.resource.SourceApiClient
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ContentRulesTest {

    @Test
    fun `app init fails for an unknown key, and the config's settings reach the app`() = runBlocking<Unit> {
        // The unknown key gets a non-2xx answer from /app-key, and the check in
        // DefaultPlatformApp.init turns that into IllegalStateException before any payload is
        // stored.
        assertFailsWith<IllegalStateException> { StandIn.app("unknown-key") }
        // The callback stores its argument here; init calls onInitCompleted only after the payload
        // is stored and isValid is set, so assertSame below proves the callback received the
        // finished app itself.
        var completed: Any? = null
        val app = StandIn.app { config ->
            config.overrideSettings = buildJsonObject { put("theme", "light") }
            config.organizationId = "org-9"
            config.onInitCompleted = { completed = it }
        }
        assertSame(app, completed)
        // The override settings are merged over the payload's value key by key: theme turns from
        // the payload's value into light, while locale, which the override does not set, keeps the
        // payload's en.
        assertEquals(listOf("light", "en"), listOf("theme", "locale").map { app.keyPayload.value?.get(it)?.jsonPrimitive?.content })
        // The organization id from the config wins over the payload's organization, but the legacy
        // id still comes only from the payload, so the two halves have different sources.
        assertEquals(AppGroupIdentifier("org-9", "legacy-1"), app.groupIdentifier)
    }

    @Test
    fun `media identifiers resolve in their order of precedence`() = runBlocking<Unit> {
        val app = StandIn.app()
        val oceanUrl = "https://videos.example/ocean.mp4"
        // Every call builds fresh content from the same app at 1000 ms, so the keyword lists
        // differ only because of the identifiers set in the block.
        suspend fun keywords(block: GetContentConfig.() -> Unit) =
            ContentFactory.create(app, block).getMetadata(1000).keywordNames()
        // When mediaId and mediaUrl are both set, mediaId decides: media-2 gives forest although
        // the URL belongs to the ocean media.
        assertEquals(listOf("forest"), keywords { mediaId = "media-2"; mediaUrl = oceanUrl })
        val oceanHash = oceanUrl.toMediaUrlHash()
        // A URL hash wins over an external media id: the ext-forest id is ignored and the ocean
        // hash decides.
        assertEquals(listOf("ocean", "waves"), keywords { mediaUrlHash = oceanHash; extMediaId = "ext-forest" })
        // A distribution id wins over a production id; the next line shows production 20 alone
        // gives forest, so the ocean result here can only come from distribution 10.
        assertEquals(listOf("ocean", "waves"), keywords { distribution { id = 10 }; production { id = 20 } })
        assertEquals(listOf("forest"), keywords { production { id = 20 } })
    }

    @Test
    fun `media that cannot be resolved fails the selector and gives content empty moments`() = runBlocking<Unit> {
        val app = StandIn.app()
        // A selector fails at creation, not later at getMoment, when the hash matches no media.
        assertFailsWith<DefaultMomentSelector.MediaNotFoundException> {
            app.createPlatformMomentSelector { mediaUrlHash = "unknown" }
        }
        // Distribution 11 has index data but no media, so content still loads its title, and its
        // moments hold empty Metadata instead of throwing.
        val noMedia = ContentFactory.create(app) { distribution { id = 11 } }
        assertEquals("Coming soon", noMedia.getIndexData().config?.content?.title)
        assertEquals(Metadata(), noMedia.getMetadata(1000))
    }

    @Test
    fun `an external media id without a legacy organization reports an error event`() = runBlocking<Unit> {
        // A thread-safe list, because the handler adds errors from the emitting side while the
        // polling loop below reads the list.
        val errors = CopyOnWriteArrayList<MomentPluginEvent.Error>()
        val plugin = object : MomentPlugin {
            override val name = "errors"
            override suspend fun init(core: MomentPluginCore) {
                core.on(MomentPluginEvent.Error::class) { errors += it }
            }
        }
        // The key no-legacy-key yields a payload without a legacy organization id, which the
        // external-id lookup needs.
        val content = ContentFactory.create(StandIn.app("no-legacy-key")) {
            extMediaId = "ext-ocean"
            plugins(plugin)
        }
        // getMetadata returns empty Metadata instead of throwing; the lookup failure shows up only
        // as an Error event.
        assertEquals(Metadata(), content.getMetadata(1000))
        // Error events reach handlers asynchronously, so the test polls every 20 ms for up to 5 s
        // rather than checking at once.
        withTimeout(5000) { while (errors.isEmpty()) delay(20) }
        // The IllegalArgumentException can be wrapped, so the test walks the whole cause chain
        // from the single reported error.
        assertTrue(generateSequence(errors.single().error) { it.cause }.any { it is IllegalArgumentException })
    }

    @Test
    fun `an unknown activation drops only its own content`() = runBlocking<Unit> {
        val content = ContentFactory.create(StandIn.app()) { distribution { id = 10 } }
        // At 35000 ms distribution 10 has three effects. The rule whose activation cannot be found
        // keeps its effect id with empty content, and the other effects are not touched.
        val effects = content.getEffects(35000).effects.orEmpty()
        assertEquals(
            mapOf("rule-poll" to listOf("Poll"), "rule-missing" to emptyList(), "activation-from-experience" to emptyList()),
            effects.associate { effect -> effect.id to effect.content.map { (it as EffectContentActivationResolved).activation.name } }
        )
    }

    @Test
    fun `a resolved activation is fetched once, a failed one again`() = runBlocking<Unit> {
        val fetched = mutableListOf<String>()
        // The fake API appends each requested id in call order, so the list shows every real
        // fetch.
        val api = object : SourceApiClient {
            override suspend fun getActivation(id: String): Activation {
                fetched += id
                // Id 2 fails as not found every time, and id 3 never returns until it is
                // cancelled.
                if (id == "2") throw SourceApiClient.ResourceNotFoundException(id)
                if (id == "3") awaitCancellation()
                return Activation(name = "activation $id")
            }
            override suspend fun getExperienceIndexData(identifier: ExperienceIdentifier) = TODO()
            override suspend fun getDistributionIndexData(query: DistributionIdentifier) = TODO()
            override suspend fun getProductionIndexData(identifier: ProductionIdentifier) = TODO()
        }
        val resolver = DefaultActivationResolver(api)
        // The second resolve(1) is served from the cache, so fetched holds "1" only once.
        assertEquals(resolver.resolve(1), resolver.resolve(1))
        // Failures are not cached: each of the two attempts fetches id 2 again and fails with
        // ActivationResolveException.
        repeat(2) { assertFailsWith<ActivationResolver.ActivationResolveException> { resolver.resolve(2) } }
        // withTimeoutOrNull cancels the hanging fetch after 100 ms and gives null.
        assertNull(withTimeoutOrNull(100) { resolver.resolve(3) })
        // Worked trace: 1 fetched once and then cached, 2 fetched on each of its two attempts, 3
        // fetched once before it was cancelled.
        assertEquals(listOf("1", "2", "2", "3"), fetched)
    }
}
