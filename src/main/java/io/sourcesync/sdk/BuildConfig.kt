/*
 * Holds fixed build-time defaults: the default environment name, the pixel URL, fixed production
 * hosts for five services, per-environment host templates and version strings.
 */
package io.sourcesync.sdk

/**
 * Build configuration values
 */
object BuildConfig {
    val APP_ENV_DEFAULT = "prod"
    val PULSE_URLS_DEFAULT: String? = "https://pixel.vendor.example/1.0/pixel.gif"
    val API_URL_PLATFORM_PROD: String? = "https://platform.vendor.example"
    val API_URL_CONTENT_PROD: String? = "https://content.vendor.example"
    val API_URL_LEGACY_PROD: String? = "https://api.vendor.example"
    val API_URL_CDN_PROD: String? = "https://cdn.vendor.example"
    val API_URL_CTX_PROD: String? = "https://ctx.vendor.example"
    /**
     * These five templates keep a literal {env} token inside the host name, unlike the fixed _PROD
     * hosts above.
     */
    val API_URL_PLATFORM_ENV = "https://platform-{env}.vendor.example"
    val API_URL_CONTENT_ENV = "https://content-{env}.vendor.example"
    val API_URL_LEGACY_ENV = "https://api-{env}.vendor.example"
    val API_URL_CDN_ENV = "https://cdn-{env}.vendor.example"
    val API_URL_CTX_ENV = "https://ctx-{env}.vendor.example"
    /**
     * Plain string, not parsed here.
     */
    val RELEASE_VERSION = "0.5.17"
    val PIXEL_VERSION = "1"
}
