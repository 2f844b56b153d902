/*
 * Provides DSL-style helpers that run a block on the config's API URL map or its pulse URL list,
 * changing them in place.
 */
@file:JvmName("PlatformAppConfigKt")

package io.sourcesync.sdk.app

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@ExperimentalContracts
fun PlatformAppConfig.apiUrlsMap(block: PlatformApiUrlsMap.() -> Unit) {
    // The contract lets callers assign vals inside the block, since the block runs exactly once.
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return block(apiUrlsMap)
}

@ExperimentalContracts
fun PlatformAppConfig.defaultPulseUrls(block: MutableList<String>.() -> Unit) {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return block(defaultPulseUrls)
}
