/*
 * Binds the player UI to a live cast session. UI actions become cast commands, and each cast state
 * or fullscreen change is mapped into a fresh UiStateData. Construction registers both listeners
 * but pushes no state until the first callback arrives. destroy sets a flag and unregisters both
 * listeners, and the flag turns any later callback into a no-op.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.R
import android.content.Context
import androidx.annotation.UiThread
import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener
import de.renmezo.oasisplayer.player_api.isLive

class CastingUiAdapter(
    private val context: Context,
    private val cast: OasisCast,
    private val uiInterface: UiInterface,
    @param:UiThread private val fullscreenCoordinator: FullscreenCoordinator
) : UiAdapter {

    /**
     * Set only by destroy. updateState checks it so that a callback arriving after teardown does
     * not touch the UI.
     */
    private var isDisposed = false

    private val fullscreenListener = object : FullscreenListener {
        override fun onFullscreenChanged(isFullscreen: Boolean) {
            // The fullscreen flag passed in is ignored; the coordinator is queried again inside
            // updateState, together with the current cast state.
            updateState(cast.currentState)
        }
    }
    /**
     * One stored reference, passed to both addListener and removeListener.
     */
    private val castListener = this::updateState

    init {
        uiInterface.actions = (object : EmptyUiActions() {

            // A seek always starts playback as well, so seeking while paused resumes playback.
            override fun seekTo(position: Double) {
                cast.seekTo(position)
                cast.play()
            }

            override fun play() {
                cast.play()
            }

            override fun pause() {
                cast.pause()
            }

            override fun enterFullscreen() {
                fullscreenCoordinator.setFullscreen(true)
            }

            override fun exitFullscreen() {
                fullscreenCoordinator.setFullscreen(false)
            }

        })

        cast.addListener(castListener)

        fullscreenCoordinator.addFullscreenListener(fullscreenListener)
    }

    private fun updateState(state: OasisCastState) {
        if (isDisposed) {
            return
        }

        val nowPlaying = state.nowPlaying

        // A missing item or resource counts as not live, and a live item sets both isLivestream
        // and isLiveEdge.
        val isLive = nowPlaying?.contentResource?.isLive() ?: false

        val playbackState = state.playbackState

        // A zero or negative duration becomes null, and that also drops position. For example,
        // duration 0 yields neither a duration nor a position, even if the item reports one.
        val duration = nowPlaying?.duration?.takeIf { it > 0 }

        // Buffering and Loading both show as stalling, and Idle shows as seeking. playlistIndex is
        // 0 only while an item is present, otherwise null with an empty playlist.
        uiInterface.setState(
            UiStateData(
                duration = duration,
                isChromecast = true,
                isPaused = playbackState == OasisCastPlaybackState.Paused,
                isPlaying = playbackState == OasisCastPlaybackState.Playing,
                isReadyForPlayback = state.isReadyForPlayback,
                isLivestream = isLive,
                isLiveEdge = isLive,
                isStalling = playbackState == OasisCastPlaybackState.Buffering || playbackState == OasisCastPlaybackState.Loading,
                playlist = nowPlaying?.contentResource?.let { listOf(it) } ?: emptyList(),
                isFullscreen = fullscreenCoordinator.isFullscreen(),
                playlistIndex = if (nowPlaying != null) 0 else null,
                isSeeking = playbackState == OasisCastPlaybackState.Idle,
                position = duration?.let { nowPlaying?.position },
                infoText = state.friendlyDeviceName
                    ?.let { context.getString(R.string.cast_casting_to_device_text, it) }
            )
        )
    }

    override fun destroy() {
        isDisposed = true

        fullscreenCoordinator.removeFullscreenListener(fullscreenListener)

        cast.removeListener(castListener)

    }

}
