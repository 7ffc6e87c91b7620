/*
 * Shows the UI for one VAS content resource during casting when the load options have not asked to
 * replace the receiver's content. Its play action reloads the same options with replacement
 * forced. The constructor checks the resource, installs actions, registers a fullscreen listener
 * and pushes the first state. Each fullscreen change rebuilds the whole state, and destroy
 * unregisters the listener.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.R
import android.content.Context
import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener
import de.renmezo.oasisplayer.player_api.isLive
import de.renmezo.oasisplayer.player_api.isVasContentResource

class CastNoForceReplaceUiAdapter(private val context: Context, private val cast: OasisCast, private val orchestrator: CastOrchestrator, private val state: CastOrchestrator.State.CastNoForceReplace, private val uiInterface: UiInterface, private val fullscreenCoordinator: FullscreenCoordinator) : UiAdapter {

    /**
     * Only the first resource counts: an empty list, or a first resource that is not VAS, throws
     * during construction, so no adapter exists without a usable resource.
     */
    private val resource: ContentResource = state.loadOptions.resources.firstOrNull()?.takeIf { it.isVasContentResource() } ?: throw IllegalArgumentException("BUG: Called without VAS content resource")

    private val fullscreenListener = object : FullscreenListener {
        override fun onFullscreenChanged(isFullscreen: Boolean) = updateState()
    }

    init {
        uiInterface.actions = (object : EmptyUiActions() {
            // Play reloads the same load options with castForceReplace set, so the orchestrator
            // replaces this screen rather than the adapter starting playback itself.
            override fun play() = orchestrator.load(state.loadOptions.copy(castForceReplace = true))
            override fun enterFullscreen() = fullscreenCoordinator.setFullscreen(true)
            override fun exitFullscreen() = fullscreenCoordinator.setFullscreen(false)
        })

        fullscreenCoordinator.addFullscreenListener(fullscreenListener)
        updateState()
    }

    private fun updateState() {
        // The playlist is always the one checked resource at index 0, with ready set to true.
        // infoText is null when the cast state has no friendly device name; otherwise that name is
        // formatted into the string resource.
        uiInterface.setState(UiStateData(
                isLivestream = resource.isLive(),
                isFullscreen = fullscreenCoordinator.isFullscreen(),
                isReadyForPlayback = true,
                isChromecast = true,
                playlist = listOf(resource),
                playlistIndex = 0,
                infoText = cast.currentState.friendlyDeviceName?.let { deviceName ->
                    context.getString(R.string.cast_no_force_replace_info, deviceName)
                }
        ))
    }

    /**
     * Unregisters the listener from init so later fullscreen changes stop updating this UI.
     */
    override fun destroy() = fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
}
