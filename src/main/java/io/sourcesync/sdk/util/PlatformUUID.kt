package io.sourcesync.sdk.util

public class PlatformUUID {
    public companion object {
        public fun randomUUID(): String {
            // The flag's meaning is not shown here; every call returns a new string.
            return UUID.randomUUID(true)
        }
    }
}
