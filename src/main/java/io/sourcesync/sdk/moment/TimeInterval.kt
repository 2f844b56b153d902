/*
 * Holds a time window as a start value plus a duration.
 */
package io.sourcesync.sdk.moment

data class TimeInterval(val start: Long, val duration: Long) {
    companion object
}
