/*
 * A singleton IContentFactory whose two create overloads both delegate to getContent, one taking a
 * finished config and one a configuring block.
 */
package io.sourcesync.sdk.content

import io.sourcesync.sdk.app.PlatformApp

object ContentFactory: IContentFactory {
    override suspend fun create(
        app: PlatformApp,
        config: GetContentConfig
    ): Content {
        return getContent(app, config)
    }

    override suspend fun create(
        app: PlatformApp,
        block: GetContentConfig.() -> Unit
    ): Content {
        return getContent(app, block)
    }
}
