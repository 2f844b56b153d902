package io.sourcesync.sdk.util

public class PlatformUUID {
    public companion object {
        public fun randomUUID(): String {
            // The platform's own random UUID, in its hyphenated form; every call returns a new one.
            return java.util.UUID.randomUUID().toString()
        }
    }
}
