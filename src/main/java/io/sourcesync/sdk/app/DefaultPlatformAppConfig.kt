/*
 * Holds the settings a platform app is built from: pulse URLs split from a comma-separated build
 * constant, an API URL map for the given environment, and nullable hooks left for callers to set.
 */
package io.sourcesync.sdk.app

import io.ktor.client.HttpClient
import io.ktor.http.Url
import io.sourcesync.sdk.BuildConfig
import kotlinx.serialization.json.JsonObject

class DefaultPlatformAppConfig(env: String = BuildConfig.APP_ENV_DEFAULT) :
    PlatformAppConfig {

    override var createHttpClient: ((apiUrl: Url, apiHeaders: Map<String, String>) -> HttpClient)? =
        null
    override var overrideSettings: JsonObject? = null
    override var organizationId: String? = null
    override val defaultPulseUrls: MutableList<String>
    override val apiUrlsMap: PlatformApiUrlsMap
    override var onInitCompleted: ((PlatformApp) -> Unit)? = null

    init {
        val pulseUrlsDefault = BuildConfig.PULSE_URLS_DEFAULT
        // Pieces are trimmed, so "a, b" yields [a, b]; a null constant gives an empty list.
        defaultPulseUrls = (pulseUrlsDefault?.split(",")
            ?.map { it.trim() }
            ?.toMutableList() ?: mutableListOf())
        apiUrlsMap = PlatformApiUrlsMap.create(env)
    }

}
