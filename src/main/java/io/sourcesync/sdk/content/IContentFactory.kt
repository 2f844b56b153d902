package io.sourcesync.sdk.content

import io.sourcesync.sdk.app.PlatformApp

/**
 * Factory for creating [Content] instances.
 */
interface IContentFactory {
    /**
     * Create a Content instance with a config data class.
     */
    suspend fun create(app: PlatformApp, config: GetContentConfig): Content

    /**
     * Create a Content instance with a DSL configuration block.
     */
    suspend fun create(app: PlatformApp, block: GetContentConfig.() -> Unit): Content
}
