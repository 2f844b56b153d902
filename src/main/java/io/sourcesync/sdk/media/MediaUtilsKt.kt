/*
 * Derives a media URL hash by passing the string's bytes to the shared hash helper with SHA256,
 * BASE64URL and a 16-byte setting.
 */
@file:JvmName("MediaUtilsKt")

package io.sourcesync.sdk.media

import io.ktor.utils.io.core.toByteArray
import io.sourcesync.sdk.util.hash

internal suspend fun String.toMediaUrlHash(): String {
    return hash(
        this.toByteArray(),
        algorithm = "SHA256",
        encoding = "BASE64URL",
        bytes = 16,
    )
}
