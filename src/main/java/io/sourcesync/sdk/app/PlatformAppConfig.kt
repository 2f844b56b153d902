/*
 * Declares the settings a platform app needs, plus a factory that builds the default config for an
 * environment and lets a caller adjust it.
 */
package io.sourcesync.sdk.app

import io.ktor.client.HttpClient
import io.ktor.http.Url
import io.sourcesync.sdk.BuildConfig
import kotlinx.serialization.json.JsonObject

interface PlatformAppConfig {

    var createHttpClient: ((apiUrl: Url, apiHeaders: Map<String, String>) -> HttpClient)?

    var overrideSettings: JsonObject?

    var organizationId: String?

    val defaultPulseUrls: MutableList<String>

    val apiUrlsMap: PlatformApiUrlsMap

    var onInitCompleted: ((PlatformApp) -> Unit)?

    companion object {

        @JvmStatic
        fun create(
            env: String = BuildConfig.APP_ENV_DEFAULT,
            block: ((PlatformAppConfig) -> Unit)? = {

            }
        ): PlatformAppConfig {

            val config = DefaultPlatformAppConfig(env)

            // The block runs before the return, so any changes it makes are in the returned
            // config; passing null skips it.
            block?.invoke(config)

            return config

        }

    }

}
