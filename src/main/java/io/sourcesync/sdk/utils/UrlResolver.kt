package io.sourcesync.sdk.utils

import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.isAbsolutePath

/**
 * Resolves the [url] arg to a URL string. If [url] is a full URL, it is returned as is. If [url]
 * is a relative URL, it is resolved against [baseUrl].
 */
fun resolveUrl(url: String, baseUrl: String): String {
  val isBaseUrlAPath = baseUrl.startsWith("/")

  // If the url is a full URL, return it immediately
  val urlObj = URLBuilder(url)
  if (urlObj.protocolOrNull != null) {
    return url
  }

  // At this point the url is a relative path but the base url can be a path or can be full URL
  val baseUrlObj = if (isBaseUrlAPath) {
    URLBuilder(baseUrl).apply {
      protocol = URLProtocol.HTTP
      // A path-only base gets a dummy scheme and host so URLBuilder can resolve against it; the
      // prefix is stripped again at the end.
      host = "placeholder"
    }
  } else {
    URLBuilder(baseUrl)
  }

  // Absolute path to host. Host and port are taken from the base url; a path-only base has none,
  // so the path is returned as it is.
  if (urlObj.isAbsolutePath) {
    if (isBaseUrlAPath) return url
    return URLBuilder(url).apply {
      protocol = baseUrlObj.protocol
      host = baseUrlObj.host
      port = baseUrlObj.port
    }.buildString()
  }

  val pathSegments = baseUrlObj.pathSegments.toMutableList()
  // Drops the empty segments a leading or trailing slash leaves, so "/a/b/" gives [a, b] and "c"
  // appends as /a/b/c.
  if (pathSegments.firstOrNull() == "") pathSegments.removeFirst()
  if (pathSegments.lastOrNull() == "") pathSegments.removeLast()
  urlObj.pathSegments.forEach {
    when (it) {
      ".." -> if (pathSegments.isNotEmpty()) pathSegments.removeLast()
      "." -> { }
      else -> pathSegments.add(it)
    }
  }

  val newUrl = URLBuilder().apply {
    protocol = baseUrlObj.protocol
    host = baseUrlObj.host
    port = baseUrlObj.port
    this.pathSegments = pathSegments
    parameters.appendAll(urlObj.parameters.build())
    fragment = urlObj.fragment
  }

  return if (isBaseUrlAPath) {
    // Removes the dummy scheme and host, returning a bare path for a path-only base.
    newUrl.buildString().substringAfter("://placeholder")
  } else {
    newUrl.buildString()
  }
}
