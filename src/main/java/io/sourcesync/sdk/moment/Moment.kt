/*
 * Builds moments from a data track query. The default interval is taken from the query's timing
 * fields. The factory applies the caller's options, constructs a DefaultMoment and awaits its
 * init() before returning it. queryToMedia maps a query to Media by its identifier.
 */
package io.sourcesync.sdk.moment

import io.sourcesync.sdk.context.Context
import io.sourcesync.sdk.context.environment.Media
import io.sourcesync.sdk.moment.plugin.MomentPluginEvent
import io.sourcesync.sdk.moment.plugin.MomentPluginHook
import io.sourcesync.sdk.util.plugin.PluginCore

interface Moment {
  val query: DataTrackQuery
  /**
   * This getter runs on every access, so each read builds a new interval from the query's current
   * values.
   */
  val momentInterval: Context.MomentInterval
    get() = Context.MomentInterval(
      query.start,
      query.duration,
      query.lookAhead,
      query.lookBehind
    )

  suspend fun getContext(refresh: Boolean = false): Context
  fun <T> format(formatter: (MomentState) -> T): T

  companion object {
    @JvmStatic
    suspend fun create(
      query: DataTrackQuery,
      pluginCore: PluginCore<MomentPluginEvent, MomentPluginHook>,
      block: DefaultMoment.Options.() -> Unit = {}
    ): Moment {
      val options = DefaultMoment.Options()
      // The block runs before construction, so DefaultMoment receives the fully configured
      // options.
      options.block()
      // init() is awaited here, so callers never receive an uninitialized moment.
      return DefaultMoment(query, pluginCore, options)
        .also { it.init() }
    }

    fun queryToMedia(query: DataTrackQuery): Media {
      return when {
        // If both ids are set, mediaId wins; if neither is set, the call throws.
        query.mediaId != null -> Media(mediaId = query.mediaId)
        query.extMediaId != null -> Media(extMediaId = query.extMediaId)
        else -> throw IllegalArgumentException("Either mediaId or extMediaId must be provided")
      }
    }
  }
}
