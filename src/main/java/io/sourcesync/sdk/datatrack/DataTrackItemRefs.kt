package io.sourcesync.sdk.datatrack

import kotlinx.serialization.json.JsonObject

/**
 * An item's references, kept as the raw JSON object.
 */
typealias DataTrackItemRefs = JsonObject
