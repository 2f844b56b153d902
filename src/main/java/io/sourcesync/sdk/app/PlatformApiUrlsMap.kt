/*
 * Builds the base URLs for the platform, content, legacy, CDN and context APIs for one
 * environment. getEnvUrl picks each one from a production constant and an environment template.
 * The properties stay mutable, so a caller can repoint a single API after creation.
 */
package io.sourcesync.sdk.app

import io.ktor.http.Url
import io.sourcesync.sdk.BuildConfig

class PlatformApiUrlsMap(
    var platformApi: Url,
    var contentApi: Url,
    var legacyApi: Url,
    var cdnApi: Url,
    var ctxApi: Url
) {

    companion object {

        internal fun create(env: String = BuildConfig.APP_ENV_DEFAULT): PlatformApiUrlsMap {

            return PlatformApiUrlsMap(

                getEnvUrl(
                    env,
                    BuildConfig.API_URL_PLATFORM_PROD,
                    BuildConfig.API_URL_PLATFORM_ENV
                ),

                getEnvUrl(
                    env,
                    BuildConfig.API_URL_CONTENT_PROD,
                    BuildConfig.API_URL_CONTENT_ENV
                ),

                getEnvUrl(
                    env,
                    BuildConfig.API_URL_LEGACY_PROD,
                    BuildConfig.API_URL_LEGACY_ENV
                ),

                getEnvUrl(
                    env,
                    BuildConfig.API_URL_CDN_PROD,
                    BuildConfig.API_URL_CDN_ENV
                ),

                getEnvUrl(
                    env,
                    BuildConfig.API_URL_CTX_PROD,
                    BuildConfig.API_URL_CTX_ENV
                )


            )
        }

        /**
         * The fixed production URL is used only when env is "prod" and that constant is non-null.
         * Every other case fills the template, including prod without a constant, so env "qa"
         * turns each {env} into qa.
         */
        private fun getEnvUrl(env: String, prodUrl: String?, envUrl: String) = (
                if (env == "prod" && prodUrl != null)
                    Url(prodUrl)
                else
                // Substitute the environment name into the URL template
                    Url(envUrl.replace("{env}", env))
                )

    }
}
