@file:JvmName("DeviceInfoKt")

package io.sourcesync.sdk.platform

/**
 * Creates a user-agent string based from the device info
 *
 * @return user-agent string in the [platform]/[model] ([osVersion]) format
 */
fun DeviceInfo.toUserAgentString(): String {
    // Spaces are stripped from the platform but turned into underscores in the model, e.g. "Mac OS
    // X" becomes "MacOSX".
    val cleanPlatform = platform.replace(" ", "")
    val cleanModel = model.replace(" ", "_")

    return "$cleanPlatform/$cleanModel ($osVersion)"
}
