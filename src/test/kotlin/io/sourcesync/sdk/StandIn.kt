package io.sourcesync.sdk

import io.sourcesync.sdk.app.PlatformApp
import io.sourcesync.sdk.app.PlatformAppConfig
import io.sourcesync.sdk.context.metadata.Metadata
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import java.io.File
import java.net.URLDecoder

/** The stand-in of stubs/, started once in-process on a free port of 127.0.0.1 for all tests. */
object StandIn {
    /**
     * A temp file that is deleted when the JVM exits.
     */
    private val pixelLog: File = File.createTempFile("pixel", ".log").apply { deleteOnExit() }
    /**
     * Port 0 lets the system choose a free port, and the chosen port is read back just below.
     */
    private val server = stubs.startStandIn(0, pixelLog)
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    /** An app whose API and pulse URLs all point at the stand-in. */
    suspend fun app(key: String = "test-key", block: (PlatformAppConfig) -> Unit = {}): PlatformApp =
        example.standInApp(baseUrl, key, block)

    /** Waits until the pixel log holds [count] lines for [appId], then gives their parameters. */
    suspend fun pixelLines(appId: String, count: Int): List<Map<String, String>> = withTimeout(10_000) {
        // Rereads the whole log every 50 ms. After 10 s withTimeout throws
        // TimeoutCancellationException.
        var lines = pixelLines(appId)
        while (lines.size < count) {
            delay(50)
            lines = pixelLines(appId)
        }
        lines
    }

    /**
     * Each line is a query string like id=a&ev=play. Only the values are URL-decoded, and lines
     * for other app ids are dropped.
     */
    private fun pixelLines(appId: String) = pixelLog.readLines().map { line ->
        line.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    }.filter { it["id"] == appId }
}

fun Metadata.keywordNames() = keywords.map { it.keyword.content }
