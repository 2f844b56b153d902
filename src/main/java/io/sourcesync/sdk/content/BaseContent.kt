package io.sourcesync.sdk.content

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter

import io.sourcesync.sdk.context.Context
import io.sourcesync.sdk.context.ContextApiClient
import io.sourcesync.sdk.context.Effect
import io.sourcesync.sdk.context.EffectContent
import io.sourcesync.sdk.context.EffectContentActivation
import io.sourcesync.sdk.context.EffectContentActivationResolved
import io.sourcesync.sdk.context.EffectsResponse
import io.sourcesync.sdk.context.environment.Environment
import io.sourcesync.sdk.context.metadata.Metadata
import io.sourcesync.sdk.experience.ExperienceIndexData
import io.sourcesync.sdk.moment.Moment
import io.sourcesync.sdk.moment.MomentSelector
import io.sourcesync.sdk.moment.TimeInterval
import io.sourcesync.sdk.resource.ActivationResolver

/**
 * Abstract base class representing a base functionality for content within the SourceSync SDK.
 *
 * The [BaseContent] class provides core functionality that is common across various types of content.
 * It includes features like moment selection, effect retrieval, and activation resolution.
 *
 * @property momentSelector Responsible for selecting moments based on the content's timeline.
 */
abstract class BaseContent(
    /**
     * Responsible for selecting moments based on the content's timeline.
     * @return The [MomentSelector] instance tied to this content.
     */
    internal val momentSelector: MomentSelector,
    private val contextApiClient: ContextApiClient,
    private val activationResolver: ActivationResolver,
    /**
     * Configuration object holding options and effect sources for this content.
     * @return The [BaseContentConfig] instance tied to this content.
     */
    val config: BaseContentConfig,
    private val indexData: ExperienceIndexData
) {

    /**
     * Falls back to a fixed tag because simpleName can be null on some platforms.
     */
    private val log = Logger(
        config = loggerConfigInit(platformLogWriter()),
        tag = BaseContent::class.simpleName ?: "UnknownClass"
    )

    /**
     * Property accessor to get or set the current environment for this content.
     * @return The current [Environment] used by this content.
     */
    var environment: Environment
        get() = momentSelector.environment
        set(value) { momentSelector.environment = value }

    /**
     * Retrieves a moment based on the specified start time and duration. Both default to 0.
     *
     * @param start The start offset of the retrieved [Moment].
     * @param duration The duration of the retrieved [Moment].
     * @return A [Moment] object representing the time interval.
     */
    suspend fun getMoment(start: Long = 0, duration: Long = 0): Moment {
        // With the defaults, a zero-length interval at offset 0 is requested.
        return momentSelector.getMoment(TimeInterval(start, duration))
    }

    /**
     * Retrieves the index data associated with the experience being experienced.
     *
     * @return An [ExperienceIndexData] object containing the experience's index data.
     */
    suspend fun getIndexData(): ExperienceIndexData {
        // Returns the instance given at construction; nothing is fetched.
        return indexData
    }

    /**
     * Retrieves the context relative to the moment which resides at the specified time interval.
     *
     * @param start The start offset of the retrieved [Moment].
     * @param duration The duration of the retrieved [Moment].
     * @return A [Context] object providing contextual data or metadata for the specified time interval.
     */
    suspend fun getContext(start: Long = 0, duration: Long = 0): Context {
        // Each call selects a fresh moment; callers needing both context and effects for one
        // interval pay for two selections.
        val moment = getMoment(start, duration)
        return moment.getContext()
    }

    /**
     * Retrieves metadata about the context and content at a specific time interval.
     *
     * @param start The start offset of the retrieved [Moment].
     * @param duration The duration of the retrieved [Moment].
     * @return A [Metadata] object containing the metadata.
     */
    suspend fun getMetadata(start: Long = 0, duration: Long = 0): Metadata {
        val moment = getMoment(start, duration)
        // Shortcut for getContext(start, duration).metadata.
        return moment.getContext().metadata
    }

    /**
     * Fetches effects synchronized with the context for the specified time interval.
     *
     * @param start The start offset of the retrieved [Moment].
     * @param duration The duration of the retrieved [Moment].
     * @return An [EffectsResponse] object containing the list of effects.
     */
    suspend fun getEffects(start: Long = 0, duration: Long = 0): EffectsResponse {
        // One moment feeds both the API call and the sources, so both see the same interval.
        val moment = getMoment(start, duration)
        val context = moment.getContext()
        val effectsRes = contextApiClient.getEffects(context)
        // Mutable list to be modified as needed
        val effects: MutableList<Effect> = (effectsRes.effects?.toMutableList()) ?: mutableListOf()

        // Compile and add effects from provided sources
        if (config.effectsSources.isNotEmpty()) {
            // Source effects are appended after the API effects, so API order comes first and
            // duplicates across sources are kept.
            config.effectsSources.forEach { source ->
                val sourceEffects = source.getEffects(moment.query)
                // Each source gets the moment's query, not the Context sent to the API client.
                effects.addAll(sourceEffects)
            }
        }

        // Config for choosing whether or not to resolve activations
        val resolvedEffects = if (config.resolveActivations) resolveActivations(effects) else effects

        // Activation resolution runs after merging, so effects from configured sources are
        // resolved too.
        return EffectsResponse(resolvedEffects)
    }

    /**
     * Retrieves activation effects for the given time interval.
     *
     * @param start The start offset of the retrieved [Moment].
     * @param duration The duration of the retrieved [Moment].
     * @return An [EffectsResponse] object containing a list of activation effects.
     */
    suspend fun getActivationEffects(start: Long = 0, duration: Long = 0): EffectsResponse {
        val res = getEffects(start, duration)
        // Filtering on the type string keeps only effects whose type is exactly "activation"; a
        // null effects list stays null.
        val effects = res.effects?.filter { it.type == "activation" }
        return EffectsResponse(effects)
    }

    /**
     * Retrieves activations for the given time interval.
     *
     * @param start The start offset of the retrieved [Moment].
     * @param duration The duration of the retrieved [Moment].
     * @return An [List<Activation>] object containing a list of activations.
     */
    suspend fun getActivations(start: Long = 0, duration: Long = 0): List<Activation> {
        val res = getActivationEffects(start, duration)
        // Without resolveActivations in the config, content stays as EffectContentActivation, so
        // this finds nothing and the result is an empty list.
        return res.effects?.mapNotNull() { effect ->
            val contentResolved = effect.content.firstNotNullOfOrNull { it as? EffectContentActivationResolved }
            // Only the first resolved activation content of each effect is used; effects with none
            // are skipped.
            return@mapNotNull if (contentResolved != null) contentResolved.activation else null
        } ?: emptyList()
    }

    /**
     * Resolves the activations for a list of effects.
     *
     * @param effects The list of [Effect] objects to resolve activations for.
     * @return A new list of [Effect] objects with resolved activations.
     */
    private suspend fun resolveActivations(effects: List<Effect>): List<Effect> {
        // Effects are never removed here, only their content lists are rebuilt; non-activation
        // content passes through untouched.
        return effects.map { effect ->
            effect.copy(
                content = effect.content.mapNotNull { content ->
                    if (content is EffectContentActivation)
                        resolveActivation(content)
                    else content
                }
            )
        }
    }

    /**
     * Resolves a single activation from an [EffectContentActivation] object.
     *
     * @param activation The [EffectContentActivation] object to resolve into an activation.
     * @return The resolved [EffectContentActivationResolved], or null when the activation cannot be resolved
     */
    private suspend fun resolveActivation(activation: EffectContentActivation): EffectContentActivationResolved? {
        // Read before the try so the original instance is carried onto the resolved content
        // unchanged.
        val instance = activation.instance
        return try {
            // Only ActivationResolveException is caught; any other exception from the resolver
            // propagates out of getEffects.
            val resolved = activationResolver.resolve(activation.activationId)
            EffectContentActivationResolved("activation-resolved", resolved, instance)
        } catch (e: ActivationResolver.ActivationResolveException) {
            log.e("Failed to resolve activation ${activation.activationId}", e)
            // Returning null makes the caller's mapNotNull drop this content item, so an effect
            // can come back with fewer content entries than the API sent, possibly none.
            null
        }
    }
}
