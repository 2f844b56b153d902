package io.sourcesync.sdk.app

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.http.Url
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * The app built by PlatformAppFactory: one HTTP client per platform API, each sending the app key,
 * and the key payload fetched by init.
 */
internal class DefaultPlatformApp(
    appKey: String,
    private val config: PlatformAppConfig
) : PlatformApp {

    override val json: Json = Json { ignoreUnknownKeys = true }

    private val headers = mapOf("x-api-key" to appKey)

    /**
     * The clients are built during construction and read json and headers, so those two must stay
     * declared above them or they are still null here.
     */
    override val apiClient: HttpClient = createClient(config.apiUrlsMap.platformApi)
    override val contentApiClient: HttpClient = createClient(config.apiUrlsMap.contentApi)
    override val legacyApiClient: HttpClient = createClient(config.apiUrlsMap.legacyApi)
    override val cdnApiClient: HttpClient = createClient(config.apiUrlsMap.cdnApi)
    override val ctxApiClient: HttpClient = createClient(config.apiUrlsMap.ctxApi)

    override var keyPayload: AppKeyPayload = AppKeyPayload.empty()
        private set

    override var isValid: Boolean = false
        private set

    /**
     * An organization id set in the config wins over the one in the key payload.
     */
    override val groupIdentifier: AppGroupIdentifier
        get() = AppGroupIdentifier(
            config.organizationId ?: keyPayload.organization?.id,
            keyPayload.legacyOrganizationId
        )

    override val pulseUrls: List<String>
        get() = config.defaultPulseUrls

    /**
     * A client made by the config's factory is used as given; otherwise it decodes JSON and sends
     * every request to [apiUrl] with the key headers.
     */
    private fun createClient(apiUrl: Url): HttpClient =
        config.createHttpClient?.invoke(apiUrl, headers) ?: HttpClient {
            // Uses the app's own Json, so response fields the payload types lack are ignored
            // rather than failing decoding.
            install(ContentNegotiation) { json(json) }
            defaultRequest(createDefaultRequestForApiUrl(apiUrl, headers))
        }

    /**
     * Fetches the key payload; a non-2xx answer throws and leaves the app invalid. The config's
     * override settings are laid over the payload's value.
     */
    override suspend fun init() {
        // The relative path only reaches the platform API because the default client sets [apiUrl]
        // as its base; a client from the config's factory must do this itself.
        val res = apiClient.get("/app-key")
        check(res.status.isSuccess()) { "Failed to load app key. Status: ${res.status}" }
        val payload = res.body<AppKeyPayload>()
        // Map plus lets the right side win: payload {theme: dark, locale: en} with override
        // {theme: light} gives {theme: light, locale: en}.
        keyPayload = payload.copy(
            value = JsonObject((payload.value ?: JsonObject(emptyMap())) + (config.overrideSettings ?: emptyMap()))
        )
        // Valid only after the payload is stored. The callback runs last and sees a valid app, but
        // an exception from it still escapes init.
        isValid = true
        config.onInitCompleted?.invoke(this)
    }

    override fun checkStatus() {
        check(isValid) { "App is not initialised or already closed" }
    }

    override fun close() {
        // Cleared before the clients close, so checkStatus fails from here on.
        isValid = false
        listOf(apiClient, contentApiClient, legacyApiClient, cdnApiClient, ctxApiClient).forEach { it.close() }
    }
}
