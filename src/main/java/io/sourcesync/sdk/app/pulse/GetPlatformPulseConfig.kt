/*
 * Builds a PlatformPulseConfig from the mobile flag, leaving every other field at its default.
 */
package io.sourcesync.sdk.app.pulse

object GetPlatformPulseConfig {
    fun pulseConfig(isMobileDevice: Boolean): PlatformPulseConfig {
        return PlatformPulseConfig(
            isMobileDevice = isMobileDevice
        )
    }
}
