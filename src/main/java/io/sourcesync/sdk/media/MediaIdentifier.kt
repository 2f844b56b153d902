/*
 * Carries four optional media references; any of them may be null.
 */
package io.sourcesync.sdk.media

data class MediaIdentifier(
        val mediaId: String? = null,
        val mediaUrlHash: String? = null,
        val mediaUrl: String? = null,
        val extMediaId: String? = null,
)
