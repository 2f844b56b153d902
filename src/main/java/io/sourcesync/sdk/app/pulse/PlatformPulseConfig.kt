/*
 * Holds pulse settings whose unset fields are filled from build, device and system defaults.
 */
package io.sourcesync.sdk.app.pulse

import io.sourcesync.sdk.BuildConfig
import io.sourcesync.sdk.analytics.UtmParameters
import io.sourcesync.sdk.platform.DeviceInfo
import io.sourcesync.sdk.platform.getDeviceInfo
import io.sourcesync.sdk.util.PlatformUUID
import kotlinx.datetime.TimeZone

/**
 * Default expressions run at each construction, so each instance built without a sessionId gets a
 * new one; only screenName and timezone can be reassigned afterward.
 */
data class PlatformPulseConfig(
    val pulseVersion: String = BuildConfig.PIXEL_VERSION,
    var screenName: String? = null,
    var timezone: TimeZone = TimeZone.currentSystemDefault(),
    val deviceInfo: DeviceInfo = getDeviceInfo(),
    val utmParameters: UtmParameters = UtmParameters(),
    val isMobileDevice: Boolean = true,
    val sessionId: String = PlatformUUID.randomUUID()
)
