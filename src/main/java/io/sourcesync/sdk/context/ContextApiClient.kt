/*
 * Defines a suspending effects lookup for a context, with a factory building the default
 * implementation.
 */
package io.sourcesync.sdk.context

import io.ktor.client.HttpClient
import io.sourcesync.sdk.app.PlatformApp
import kotlin.jvm.JvmStatic

interface ContextApiClient {
    suspend fun getEffects(context: Context): EffectsResponse

    companion object {
        @JvmStatic
        fun create(app: PlatformApp, httpClient: HttpClient? = null): ContextApiClient {
            app.checkStatus()
            // A passed httpClient wins over the app's ctxApiClient, and the app's json is used
            // either way.
            val client = httpClient ?: app.ctxApiClient
            return DefaultContextApiClient(client, app.json)
        }
    }
}
