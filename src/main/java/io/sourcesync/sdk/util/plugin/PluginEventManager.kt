package io.sourcesync.sdk.util.plugin

import kotlin.reflect.KClass

/**
 * The event side of a plugin core: emitting events and adding or removing their handlers.
 */
interface PluginEventManager<E : PluginEvent> {
    fun <T : E> emit(event: T)

    /**
     * Handlers register per event class; off takes the same class and handler.
     */
    fun <T : E> on(eventClass: KClass<T>, handler: (T) -> Unit): () -> Unit

    fun <T : E> off(eventClass: KClass<T>, handler: (T) -> Unit)
}
