/*
 * Identifies an experience by exactly one of two keys, either a distribution identifier or a
 * production identifier.
 */
package io.sourcesync.sdk.experience

sealed class ExperienceIdentifier() {
    data class DistributionId(val distId: DistributionIdentifier) : ExperienceIdentifier()
    data class ProductionId(val prodId: ProductionIdentifier) : ExperienceIdentifier()
}
