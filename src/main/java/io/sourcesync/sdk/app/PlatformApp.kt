/*
 * Describes a running platform app: its lifecycle calls (init, checkStatus, close), one HTTP
 * client per API, a shared Json instance, the key payload and the pulse URLs.
 */
package io.sourcesync.sdk.app

import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

interface PlatformApp : AutoCloseable {

    val groupIdentifier: AppGroupIdentifier

    val isValid: Boolean

    fun checkStatus()

    suspend fun init()

    override fun close()

    val contentApiClient: HttpClient

    val legacyApiClient: HttpClient

    val cdnApiClient: HttpClient

    val ctxApiClient: HttpClient

    val apiClient: HttpClient

    val json: Json

    val keyPayload: AppKeyPayload

    val pulseUrls: List<String>

}
