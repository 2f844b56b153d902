/*
 * Chapter payload carried by each track item; gist, headline and summary each default to null when
 * absent.
 */
package io.sourcesync.sdk.datatrack

import kotlinx.serialization.Serializable

@Serializable
data class DataTrackStandardChapterData (

    val gist: String? = null,
    val headline: String? = null,
    val summary: String? = null,

)
