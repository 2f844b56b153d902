/*
 * Tests small helpers (hash, resolveUrl, UUID and the Activation conversions) and PluginCore's
 * registration, init rollback, events and destroy. NamedPlugin records whether destroy ran, so the
 * rollback after a failed init can be checked.
 */
package io.sourcesync.sdk

import io.sourcesync.sdk.content.Activation
import io.sourcesync.sdk.context.Context
import io.sourcesync.sdk.moment.plugin.MomentPlugin
import io.sourcesync.sdk.moment.plugin.MomentPluginCore
import io.sourcesync.sdk.moment.plugin.MomentPluginEvent
import io.sourcesync.sdk.moment.plugin.MomentPluginHook
import io.sourcesync.sdk.util.UUID
import io.sourcesync.sdk.util.hash
import io.sourcesync.sdk.util.plugin.PluginCore
import io.sourcesync.sdk.utils.resolveUrl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import java.security.MessageDigest
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class UtilTest {

    @Test
    fun `hash truncates and encodes, and refuses what it does not know`() = runBlocking<Unit> {
        val value = "https://videos.example/ocean.mp4".toByteArray()
        val digest = MessageDigest.getInstance("SHA-512").digest(value)
        // The expected value is computed with the JDK: the SHA-512 digest cut to its first 20
        // bytes, then Base64-encoded.
        assertEquals(Base64.getEncoder().encodeToString(digest.copyOf(20)), hash(value, "sha512", "base64", 20))
        // An algorithm or encoding that is not in the known set throws IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { hash(value, algorithm = "MD5") }
        assertFailsWith<IllegalArgumentException> { hash(value, encoding = "HEX") }
    }

    @Test
    fun `urls resolve against full and path-only bases`() {
        // A base with a trailing slash keeps b as a directory.
        assertEquals("http://h:8080/a/b/c.json", resolveUrl("c.json", "http://h:8080/a/b/"))
        // Without a trailing slash the last segment b is replaced, and .. climbs up to /a.
        assertEquals("http://h:8080/a/c.json", resolveUrl("../c.json", "http://h:8080/a/b"))
        // A path starting with a slash keeps the scheme, host and port and replaces the whole
        // path.
        assertEquals("http://h:8080/x/y", resolveUrl("/x/y", "http://h:8080/a/b"))
        // A path-only base gives a path-only result, and the query string is kept.
        assertEquals("/a/b/c.json?k=v", resolveUrl("./c.json?k=v", "/a/b/"))
        assertEquals("/x/y", resolveUrl("/x/y", "/a/b"))
        // An absolute URL ignores the base.
        assertEquals("https://o.example/z", resolveUrl("https://o.example/z", "/a"))
    }

    @Test
    fun `uuids are new each time, with or without hyphens`() {
        val plain = UUID.randomUUID(false)
        // Passing false gives 32 lowercase hex characters with no hyphens.
        assertTrue(Regex("[0-9a-f]{32}").matches(plain), plain)
        assertNotEquals(UUID.randomUUID(), UUID.randomUUID())
    }

    @Test
    fun `activation settings and template convert to plain values`() {
        val activation = Json.decodeFromString(
            Activation.serializer(),
            """{"settings":{"s":"say \"hi\"","n":9007199254740993,"d":3.25,"b":true,"z":null,"o":{"l":[1,"x"]}},"template":[{"k":"v"},3]}"""
        )
        assertEquals(
            mapOf("s" to "say \"hi\"", "n" to 9007199254740993L, "d" to 3.25, "b" to true, "z" to null, "o" to mapOf("l" to listOf(1L, "x"))),
            activation.getSettingsMap()
        )
        // In the template only the object elements are kept; the number 3 is dropped.
        assertEquals(listOf(mapOf("k" to "v")), activation.getTemplateList())
    }

    private class NamedPlugin(override val name: String, val failInit: Boolean = false) : MomentPlugin {
        var destroyed = false
        override suspend fun init(core: MomentPluginCore) {
            // check throws IllegalStateException, which PluginCore.create reports as
            // PluginInitializationException.
            check(!failInit) { "init failed" }
        }
        override suspend fun destroy() {
            destroyed = true
        }
    }

    @Test
    fun `plugin names are unique, and a failing init destroys the plugins before it`() = runBlocking<Unit> {
        // Two plugins with the same name are refused when the core is created.
        assertFailsWith<PluginCore.PluginAlreadyRegisteredException> {
            PluginCore.create(listOf(NamedPlugin("a"), NamedPlugin("a")))
        }
        val first = NamedPlugin("first")
        assertFailsWith<PluginCore.PluginInitializationException> {
            PluginCore.create(listOf(first, NamedPlugin("bad", failInit = true)))
        }
        // A plugin that finished init is destroyed when a later plugin's init fails.
        assertTrue(first.destroyed)
    }

    @Test
    fun `events reach their handlers, and a destroyed core refuses calls`() = runBlocking<Unit> {
        // An empty plugin list still gives a working core for events and hooks.
        val core = PluginCore.create<MomentPluginEvent, MomentPluginHook>(emptyList())
        val received = CompletableDeferred<MomentPluginEvent>()
        core.on(MomentPluginEvent.Error::class) { received.complete(it) }
        val event = MomentPluginEvent.Error("failed", RuntimeException())
        core.emit(event)
        // Handlers run asynchronously, so the test awaits the delivery with a 5 s timeout.
        assertEquals(event, withTimeout(5000) { received.await() })
        core.destroy()
        // After destroy, both emit and callHook throw IllegalStateException.
        assertFailsWith<IllegalStateException> { core.emit(event) }
        assertFailsWith<IllegalStateException> { core.callHook(MomentPluginHook.ContextUpdate(Context.empty())) }
    }
}
