package io.sourcesync.sdk.resource

import io.sourcesync.sdk.content.Activation
import io.sourcesync.sdk.experience.DistributionIdentifier
import io.sourcesync.sdk.experience.ExperienceIdentifier
import io.sourcesync.sdk.experience.ExperienceIndexData
import io.sourcesync.sdk.experience.ProductionIdentifier

/**
 * Interface for communicating with the Source API to fetch experience and activation data.
 * All methods are suspendable and will throw on fatal API errors
 */
interface SourceApiClient {

    /**
     * Get a full index data object containing the contents of the experience with the specified id
     *
     * @param identifier which experience to resolve
     * @return experience index data for the present sdk platform
     *
     * @throws ResourceNotFoundException if the experience cannot be found
     * @throws SourceApiClientException for any other client exception
     */
    suspend fun getExperienceIndexData(identifier: ExperienceIdentifier): ExperienceIndexData

    /**
     * Get an experience index data given a distribution query
     *
     * @return experience index data for the present sdk platform
     *
     * @throws ResourceNotFoundException if the experience cannot be found
     * @throws SourceApiClientException for any other client exception
     */
    suspend fun getDistributionIndexData(query: DistributionIdentifier): ExperienceIndexData

    /**
     * Get an index data for an experience using a production id
     *
     * @return experience index data for the present sdk platform 
     *
     * @throws ResourceNotFoundException if the experience cannot be found
     * @throws SourceApiClientException for any other client exception
     */
    suspend fun getProductionIndexData(identifier: ProductionIdentifier): ExperienceIndexData

    /**
     * Get details for a specific activation by ID
     *
     * @return full activation
     *
     * @throws ResourceNotFoundException if the activation cannot be found
     * @throws SourceApiClientException for any other client exception
     */
    suspend fun getActivation(id: String): Activation

    /**
     * Resource was not found
     */
    class ResourceNotFoundException(message: String) : Exception(message)

    /**
     * Invalid usage, or general network/serialization error
     */
    class SourceApiClientException(message: String, cause: Throwable? = null) : Exception(message, cause)
}
