/*
 * Answers time-window queries with the activation instances whose spans overlap that window. At
 * construction each activation is split into one interval per instance. Each interval carries a
 * copy of the activation narrowed to that single instance, and all of them are loaded once into a
 * static interval tree. getEffects looks up the intervals that overlap the query window and wraps
 * the matches in one activation effect.
 */
package io.sourcesync.sdk.content

import io.sourcesync.sdk.context.Effect
import io.sourcesync.sdk.context.EffectContentActivationResolved
import io.sourcesync.sdk.moment.DataTrackQuery
import io.sourcesync.sdk.util.StaticIntervalTree

class ActivationsEffectsSource(
    activations: List<Activation>
): EffectsSource {
    /**
     * An instance with no when is treated as always active, spanning Long.MIN_VALUE to
     * Long.MAX_VALUE, while an activation whose instances is null adds no interval.
     */
    private val intervalTree = StaticIntervalTree.from(
        activations
        .flatMap { activation ->
            activation.instances?.map { instance ->
                ActivationInterval(
                    activation = activation.copy(instances = listOf(instance)),
                    instance = instance,
                    start = instance.`when`?.start ?: Long.MIN_VALUE,
                    end = instance.`when`?.end ?: Long.MAX_VALUE,
                )
            } ?: emptyList()
        },
        startGetter = { it.start },
        endGetter = { it.end }
    )

    override suspend fun getEffects(
        query: DataTrackQuery,
    ): List<Effect> {
        // Only the bounds of this probe matter, so a query starting at 1000 with duration 500
        // matches intervals overlapping 1000 to 1500.
        val activationIntervals = intervalTree.intervalsOverlappingInterval(
            ActivationInterval(
                start = query.start,
                end = query.start + query.duration,
            )
        )

        // Exactly one effect comes back even when nothing overlaps, and its content list is then
        // empty.
        return listOf(
            Effect(
                type = "activation",
                id = "activation-from-experience",
                content = activationIntervals.map { interval ->
                    if (interval.activation != null && interval.instance != null) {
                        EffectContentActivationResolved(
                            contentType = "activation-resolved",
                            activation = interval.activation,
                            instance = interval.instance,
                        )
                    } else {
                        // Intervals lacking either field yield null here and are removed by
                        // filterNotNull.
                        null
                    }
                }.filterNotNull()
            )
        )
    }
}
