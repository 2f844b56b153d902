package io.sourcesync.sdk.resource

import io.sourcesync.sdk.content.Activation

/**
 * Resolves activations from an experience
 */
interface ActivationResolver {
    /**
     * Resolve an activation by id
     *
     * @param activationId id of the activation to resolve
     */
    suspend fun resolve(activationId: Long): Activation

    /**
     * Indicates an error resolving an activation
     */
    class ActivationResolveException(message: String, cause: Throwable? = null) : Exception(message, cause)
}
