/*
 * Supplies raw data tracks to the base client: it resolves the query's media identifier, asks the
 * moment API client for that media's track source and loads the tracks from it.
 */
package io.sourcesync.sdk.moment.plugin.request

import io.sourcesync.sdk.datatrack.DataTrack
import io.sourcesync.sdk.media.MediaIdentifierResolved
import io.sourcesync.sdk.moment.DataTrackQuery
import io.sourcesync.sdk.moment.MomentApiClient

class CdnDataClient(private val momentApiClient: MomentApiClient, store: DataTrackCache = DataTrackCache()) : BaseDataTrackClient(store = store) {

    override suspend fun fetchDataTracks(query: DataTrackQuery): List<DataTrack<*>> {
        val source = momentApiClient.dataTracks(MediaIdentifierResolved.fromQuery(query))
        return source.fetchDataTracks()
    }
}
