/*
 * Declares the nullable start and duration values that metadata items expose.
 */
package io.sourcesync.sdk.context.metadata

interface MetadataItem {
    val start: Long?
    val duration: Long?
}
