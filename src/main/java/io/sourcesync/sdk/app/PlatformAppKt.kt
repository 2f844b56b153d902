/*
 * Builds a Ktor default-request setup that applies the given headers and points each request at
 * the API URL's host and protocol.
 */
@file:JvmName("PlatformAppKt")

package io.sourcesync.sdk.app

import io.ktor.client.plugins.DefaultRequest
import io.ktor.http.Url

fun createDefaultRequestForApiUrl(
    apiUrl: Url,
    apiHeaders: Map<String, String>?
): DefaultRequest.DefaultRequestBuilder.() -> Unit {
    return {
        apiHeaders?.forEach {
            headers.set(it.key, it.value)
        }
        url.host = apiUrl.host
        url.protocol = apiUrl.protocol
        // A port of 0 is not copied, so the builder keeps its own port.
        if (apiUrl.port != 0) {
            url.port = apiUrl.port
        }
    }
}
