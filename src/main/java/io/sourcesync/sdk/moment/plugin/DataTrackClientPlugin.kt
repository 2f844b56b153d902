/*
 * Answers data-track request hooks by fetching tracks through the given client and appending them
 * to the hook's data. init registers the hook and keeps what addHook returns, and destroy invokes
 * each kept callback. A failed fetch is logged and emitted as an Error event, not thrown.
 */
package io.sourcesync.sdk.moment.plugin

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter
import io.sourcesync.sdk.moment.plugin.request.DataTrackClient
import io.sourcesync.sdk.util.plugin.PluginCore

class DataTrackClientPlugin(

    val client: DataTrackClient

) : MomentPlugin {

    override val name = "data-track-client-plugin"

    private val log = Logger(loggerConfigInit(platformLogWriter()), DataTrackClientPlugin::class.simpleName ?: "UnknownClass")

    /**
     * Callbacks returned by addHook; destroy calls each one, and does nothing if init never ran.
     */
    private val offs = mutableListOf<() -> Unit>()

    override suspend fun init(core: PluginCore<MomentPluginEvent, MomentPluginHook>) {
        offs += core.addHook(MomentPluginHook.DataTracksRequest::class) { data ->
            try {
                val dataTracks = client.request(data.query)
                data.dataTracks += dataTracks
            } catch (error: Throwable) {
                log.e(error) { "Failed to fetch data tracks"  }
                core.emit(
                    MomentPluginEvent.Error("Failed to fetch data tracks", error)
                )
            }
        }
    }

    override suspend fun destroy() {
        offs.forEach { it() }
    }
}
