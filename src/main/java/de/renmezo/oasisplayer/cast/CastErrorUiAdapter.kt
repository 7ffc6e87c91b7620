/*
 * Shows a Chromecast error on the UI and keeps its fullscreen flag in step with the coordinator.
 * The constructor installs actions that only handle fullscreen, registers a listener and pushes
 * the first state. Each fullscreen change pushes the whole state again. Call destroy to unregister
 * the listener.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener

class CastErrorUiAdapter(private val state: CastOrchestrator.State.CastError, private val uiInterface: UiInterface, private val fullscreenCoordinator: FullscreenCoordinator) : UiAdapter {

    private val fullscreenListener = object : FullscreenListener {
        override fun onFullscreenChanged(isFullscreen: Boolean) = updateState()
    }

    init {
        uiInterface.actions = (object : EmptyUiActions() {
            override fun enterFullscreen() = fullscreenCoordinator.setFullscreen(true)
            override fun exitFullscreen() = fullscreenCoordinator.setFullscreen(false)
        })

        fullscreenCoordinator.addFullscreenListener(fullscreenListener)
        updateState()
    }

    private fun updateState() {
        uiInterface.setState(UiStateData(
                isFullscreen = fullscreenCoordinator.isFullscreen(),
                error = state.error,
                isChromecast = true
        ))
    }

    /**
     * Removes the same listener instance added in init; if destroy is skipped, the coordinator
     * keeps that listener, and it still pushes state into this UI.
     */
    override fun destroy() = fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
}
