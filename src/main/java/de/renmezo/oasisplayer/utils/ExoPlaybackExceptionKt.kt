package de.renmezo.oasisplayer.utils

import com.google.android.exoplayer2.ExoPlaybackException
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorMessage
import de.renmezo.oasisplayer.error.OasisErrorType

/**
 * The player's error for an ExoPlayer failure: a playback error whose message names the failing
 * part, with the ExoPlayer exception as cause.
 */
fun ExoPlaybackException.toOasisError(): OasisError = OasisError(
    OasisErrorType.PLAYBACK,
    when (type) {
        // Only source and renderer failures get their own messages; every other type falls to the
        // unknown message.
        ExoPlaybackException.TYPE_SOURCE -> OasisErrorMessage.PlaybackExoPlayerSource
        ExoPlaybackException.TYPE_RENDERER -> OasisErrorMessage.PlaybackExoPlayerRenderer
        else -> OasisErrorMessage.PlaybackExoPlayerUnknown
    },
    this
)
