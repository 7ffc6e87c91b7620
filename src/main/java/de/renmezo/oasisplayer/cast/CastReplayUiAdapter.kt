/*
 * Shows a finished cast session as a fixed, paused UI whose position sits at the end of the stored
 * duration. Pressing play hands the same load options back to the orchestrator, and the fullscreen
 * buttons go to the shared coordinator. Construction installs the actions, registers a fullscreen
 * listener and pushes the first state. destroy must be called to unregister that listener.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.R
import android.content.Context
import androidx.annotation.UiThread
import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener
import de.renmezo.oasisplayer.player_api.isVasContentResource

internal class CastReplayUiAdapter(
    private val context: Context,
    private val cast: OasisCast,
    private val orchestrator: CastOrchestrator,
    private val state: CastOrchestrator.State.CastReplay,
    private val uiInterface: UiInterface,
    @param:UiThread private val fullscreenCoordinator: FullscreenCoordinator
) : UiAdapter {

    /**
     * Only the first resource is checked. If the list is empty or that resource is not a VAS
     * resource, construction throws IllegalArgumentException, so callers may only build this
     * adapter for a VAS replay.
     */
    private val resource: ContentResource = state.loadOptions.resources.firstOrNull()
        ?.takeIf { it.isVasContentResource() }
        ?: throw IllegalArgumentException("BUG: Called without VAS content resource")

    /**
     * Declared above init because Kotlin runs property initializers and init blocks in source
     * order; below init, it would not yet be assigned when init registers it.
     */
    private val fullscreenListener = object : FullscreenListener {
        override fun onFullscreenChanged(isFullscreen: Boolean) {
            updateState()
        }
    }

    init {
        // Only play and the two fullscreen actions are overridden; every other action comes from
        // EmptyUiActions.
        uiInterface.actions = (object : EmptyUiActions() {

            override fun play() {
                // Play does not resume anything here; it asks the orchestrator to load the stored
                // options again.
                orchestrator.load(state.loadOptions)
            }

            override fun enterFullscreen() {
                fullscreenCoordinator.setFullscreen(true)
            }

            override fun exitFullscreen() {
                fullscreenCoordinator.setFullscreen(false)
            }

        })

        fullscreenCoordinator.addFullscreenListener(fullscreenListener)

        updateState()
    }


    /**
     * Rebuilds the whole state on each call, and only isFullscreen and the device name can differ
     * between calls. For example, a duration of 120.0 gives position 120.0 in a one-item playlist
     * at index 0, and infoText stays null when the cast has no device name.
     */
    private fun updateState() {
        uiInterface.setState(
            UiStateData(
                isPaused = true,
                isSeeking = true,
                isReadyForPlayback = true,
                isFullscreen = fullscreenCoordinator.isFullscreen(),
                duration = state.duration,
                playlist = listOf(resource),
                playlistIndex = 0,
                position = state.duration,
                isChromecast = true,
                infoText = cast.currentState.friendlyDeviceName
                    ?.let { context.getString(R.string.cast_casting_to_device_text, it) }
            )
        )
    }

    override fun destroy() {
        fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
    }
}
