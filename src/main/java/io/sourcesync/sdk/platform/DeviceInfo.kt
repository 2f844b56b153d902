package io.sourcesync.sdk.platform

/**
 * Represents device information including model, operating system, and platform details.
 *
 * @property model the model of the device
 * @property osVersion the version of the operating system of the device
 * @property platform the platform of the device
 *
 */
data class DeviceInfo(val model: String,
                      val osVersion: String,
                      val platform: String)
