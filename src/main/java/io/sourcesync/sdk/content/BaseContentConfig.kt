/*
 * Declares whether activations get resolved and which effect sources content consults.
 */
package io.sourcesync.sdk.content

interface BaseContentConfig {
    var resolveActivations: Boolean
    val effectsSources: List<EffectsSource>
}
