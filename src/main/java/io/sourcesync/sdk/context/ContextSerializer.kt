/*
 * Chooses the decoder for Context JSON by its content.
 */
package io.sourcesync.sdk.context

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement

internal object ContextSerializer : JsonContentPolymorphicSerializer<Context>(Context::class) {
    /**
     * The element is never read, so no field of the input affects which serializer is chosen.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<Context> {
        // Every context is currently decoded as a DefaultContext
        return DefaultContext.serializer()
    }
}
