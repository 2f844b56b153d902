/*
 * Maps a resolved media identifier to an environment Media, setting only the field that matches
 * its variant.
 */
@file:JvmName("MediaIdentifierKt")

package io.sourcesync.sdk.media

import io.sourcesync.sdk.context.environment.Media

/**
 * No else branch is needed because the sealed class has only these two subclasses.
 */
internal fun MediaIdentifierResolved.toMedia(): Media =
        when (this) {
            is MediaIdentifierResolved.MediaId ->
                    Media(
                            mediaId = this.mediaId,
                    )
            is MediaIdentifierResolved.ExtMediaId ->
                    Media(
                            extMediaId = this.extMediaId,
                    )
        }
