/*
 * Describes the running JVM host as a DeviceInfo, read from system properties.
 */
package io.sourcesync.sdk.platform

/**
 * Model and platform become "unknown" when their property is unset.
 */
fun getDeviceInfo(): DeviceInfo = DeviceInfo(
    model = System.getProperty("os.arch") ?: "unknown",
    osVersion = "${System.getProperty("os.name")} ${System.getProperty("os.version")}",
    platform = System.getProperty("os.name") ?: "unknown"
)
