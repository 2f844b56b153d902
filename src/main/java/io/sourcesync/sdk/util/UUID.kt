/*
 * Produces a random UUID string, with its hyphens removed when withHyphens is false.
 */
package io.sourcesync.sdk.util

object UUID {
    fun randomUUID(withHyphens: Boolean = true): String {
        val uuid = PlatformUUID.randomUUID()
        return if (withHyphens) uuid else uuid.replace("-", "")
    }
}
