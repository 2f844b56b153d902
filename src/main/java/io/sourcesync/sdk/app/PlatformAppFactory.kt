/*
 * Creates a platform app and awaits its init before returning it. The second overload first builds
 * a config from an environment and a block, then delegates to the first.
 */
package io.sourcesync.sdk.app

import io.sourcesync.sdk.BuildConfig

object PlatformAppFactory {

    suspend fun create(appKey: String, config: PlatformAppConfig): PlatformApp {
        val app = DefaultPlatformApp(appKey, config)

        app.init()

        return app
    }

    suspend fun create(
        appKey: String,
        env: String = BuildConfig.APP_ENV_DEFAULT,
        block: (PlatformAppConfig) -> Unit = {}
    ): PlatformApp {

        val config = PlatformAppConfig.create(env, block)

        return create(appKey, config)

    }

}
