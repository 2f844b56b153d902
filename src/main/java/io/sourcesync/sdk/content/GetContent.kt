package io.sourcesync.sdk.content

import io.sourcesync.sdk.app.PlatformApp
import io.sourcesync.sdk.context.ContextApiClient
import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.experience.ExperienceIndexData
import io.sourcesync.sdk.moment.EmptyMomentSelector
import io.sourcesync.sdk.moment.MomentSelector
import io.sourcesync.sdk.moment.createMomentSelector
import io.sourcesync.sdk.moment.getExperienceIdentifier
import io.sourcesync.sdk.resource.DefaultActivationResolver
import io.sourcesync.sdk.resource.DefaultSourceApiClient

/** Add an effect source to this config. */
internal fun GetContentConfig.addEffectsSource(source: EffectsSource) {
    effectsSources.add(source)
}

/**
 * Fetches all data for an activation and constructs a [Content] object.
 *
 * It creates a MomentSelector, ContextApiClient, and DefaultActivationResolver,
 * then fetches experience index data via the Source API and returns a [Content]
 * instance that provides a unified API for getting content at a given time.
 *
 * @param app The platform application providing configuration.
 * @param config The content configuration.
 * @return A [Content] instance for the given activation.
 */
suspend fun getContent(
    app: PlatformApp,
    config: GetContentConfig
): Content {
    // Runs before any client is created, so a failing status check stops the call before any fetch
    // is made.
    app.checkStatus()

    val selector: MomentSelector = try {
        // Any failure from selector creation falls back to an empty selector instead of failing
        // the whole call.
        createMomentSelector(app, config)
    } catch (_: Throwable) {
        // A null environment falls back to a default Environment so the empty selector can still
        // be built.
        EmptyMomentSelector(config.environment ?: Environment())
    }

    val contextApiClient = ContextApiClient.create(app)
    val sourceApiClient = DefaultSourceApiClient(app)
    val resolver = DefaultActivationResolver(sourceApiClient)

    // The content gets its own list of effects sources, so the index activations added below
    // never reach the caller's config.
    val contentConfig = config.copy(effectsSources = config.effectsSources.toMutableList())

    // Fetch experience index data
    var indexData = ExperienceIndexData()
    val experienceIdentifier = config.getExperienceIdentifier()
    // Without an experience identifier no index data is fetched, and Content gets an empty
    // ExperienceIndexData.
    if (experienceIdentifier != null) {
        try {
            // Any failure here keeps the empty ExperienceIndexData and adds no effects source, so
            // Content is still returned.
            indexData = sourceApiClient.getExperienceIndexData(experienceIdentifier)

            // Add the server-fetched activations as an effects source.
            indexData.activations?.let { activations ->
                contentConfig.addEffectsSource(ActivationsEffectsSource(activations))
            }
        } catch (_: Exception) {
            // Continue without index data — non-fatal
        }
    }

    return Content(
        momentSelector = selector,
        contextApiClient = contextApiClient,
        activationResolver = resolver,
        config = contentConfig,
        indexData = indexData
    )
}

/**
 * DSL-style convenience overload.
 *
 * @param app The platform application providing configuration.
 * @param block DSL configuration block.
 * @return A [Content] instance for the given activation.
 */
suspend fun getContent(
    app: PlatformApp,
    block: GetContentConfig.() -> Unit
): Content {
    val config = GetContentConfig()
    // The block fills a fresh config, so no state is shared between calls of this overload.
    block(config)
    return getContent(app, config)
}
