/*
 * Serializable effect record whose content list goes through EffectContentListSerializer, while on
 * and strategy default to null when absent.
 */
package io.sourcesync.sdk.context

import kotlinx.serialization.Serializable

@Serializable
data class Effect(
    val type: String,
    val id: String,
    val on: String? = null,
    val strategy: Strategy? = null,
    @Serializable(with = EffectContentListSerializer::class)
    val content: List<EffectContent>
)
