/*
 * Wraps a mutable production id that stays null until assigned.
 */
package io.sourcesync.sdk.experience

data class ProductionIdentifier(
    var id: Long? = null
)
