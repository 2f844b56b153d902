package io.sourcesync.sdk.util

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter

public inline fun <reified T> T.logger(
    name: String? = null
): Logger {
    // Each call builds a fresh config and writer; no logger is cached or shared.
    val config = loggerConfigInit(platformLogWriter())

    // If no name provided, use the simple name of T,
    // falling back to "UnknownClass"
    val tag = name ?: T::class.simpleName ?: "UnknownClass"

    return Logger(
        config = config,
        tag = tag
    )
}
