// Example: the library against the stand-in of stubs/ (see README).
// Arguments: the stand-in's base URL, an app key and a distribution id.
package example

import io.ktor.http.Url
import io.sourcesync.sdk.analytics.PulseConfig
import io.sourcesync.sdk.analytics.PulseFactory
import io.sourcesync.sdk.app.PlatformApp
import io.sourcesync.sdk.app.PlatformAppConfig
import io.sourcesync.sdk.app.PlatformAppFactory
import io.sourcesync.sdk.app.pulse.GetPlatformPulseConfig
import io.sourcesync.sdk.app.pulse.PlatformPulsePlugin
import io.sourcesync.sdk.content.ContentFactory
import io.sourcesync.sdk.moment.distribution

/** Creates an app whose API and pulse URLs all point at the stand-in at [baseUrl]. */
suspend fun standInApp(baseUrl: String, appKey: String, block: (PlatformAppConfig) -> Unit = {}): PlatformApp {
    val url = Url(baseUrl)
    return PlatformAppFactory.create(appKey) { config ->
        config.apiUrlsMap.apply {
            platformApi = url
            contentApi = url
            legacyApi = url
            cdnApi = url
            ctxApi = url
        }
        config.defaultPulseUrls.apply {
            clear()
            add("$baseUrl/1.0/pixel.gif")
        }
        // The caller's block runs after the URLs are set, so it can replace any of them.
        block(config)
    }
}

suspend fun main(args: Array<String>) {
    // Array destructuring needs at least three arguments; fewer throw an index exception, and
    // extra ones are ignored.
    val (baseUrl, appKey, distributionId) = args
    val app = standInApp(baseUrl, appKey)
    // The distribution id must be numeric, or toLong throws NumberFormatException.
    val content = ContentFactory.create(app) { distribution { id = distributionId.toLong() } }
    println("Title: ${content.getIndexData().config?.content?.title}")
    for (at in listOf(1000L, 12000L)) {
        println("Metadata at $at ms:\n${content.getMetadata(at).printCounts()}")
    }
    println("Activations at 1000 ms: ${content.getActivations(1000).map { it.name }}")

    val plugin = PlatformPulsePlugin(app.pulseUrls, appKey, null, GetPlatformPulseConfig.pulseConfig(false))
    val pulse = PulseFactory.create(PulseConfig.createDefault(listOf(plugin)))
    pulse.track("example_view", """{"utm_source":"example"}""")
    pulse.close()
    app.close()
}
