/*
 * Mutable pair of optional distribution identifiers, id and clientId, both null by default.
 */
package io.sourcesync.sdk.experience

data class DistributionIdentifier(

    var id : Long? = null,

    var clientId : String? = null
)
