package io.sourcesync.sdk.context

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Base class for all effect content types, serialized polymorphically.
 */
@Serializable
abstract class EffectContent {
  /**
   * The type of content this effect represents.
   */
  abstract val contentType: String

  /**
   * Additional properties not covered by the declared fields.
   */
  abstract val additionalProperties: Map<String, JsonElement>
}
