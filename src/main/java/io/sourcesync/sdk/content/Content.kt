/*
 * Turns BaseContent into a concrete class and passes each constructor argument to it unchanged:
 * the moment selector, the context API client, the activation resolver, the config and the index
 * data.
 */
package io.sourcesync.sdk.content

import io.sourcesync.sdk.context.ContextApiClient
import io.sourcesync.sdk.experience.ExperienceIndexData
import io.sourcesync.sdk.moment.MomentSelector
import io.sourcesync.sdk.resource.ActivationResolver

class Content(
    momentSelector: MomentSelector,
    contextApiClient: ContextApiClient,
    activationResolver: ActivationResolver,
    config: BaseContentConfig,
    indexData: ExperienceIndexData,
): BaseContent(
    momentSelector = momentSelector,
    contextApiClient = contextApiClient,
    activationResolver = activationResolver,
    config = config,
    indexData = indexData
)
