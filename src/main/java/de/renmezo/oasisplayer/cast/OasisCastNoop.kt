/*
 * Serves as the OasisCast used when the Cast feature is switched off. It reports
 * isChromecastFeatureEnabled as false and a fixed NoDeviceAvailable state. Every command and setup
 * call does nothing, and listeners are neither stored nor called, not even once with the initial
 * state.
 */
package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import de.renmezo.oasisplayer.cast.OasisCastConnectionState.NoDeviceAvailable
import de.renmezo.oasisplayer.player_api.ContentResource

internal class OasisCastNoop : OasisCast {

    override val isChromecastFeatureEnabled: Boolean = false

    override fun addListener(listener: (state: OasisCastState) -> Unit) {
    }

    override fun removeListener(listener: (state: OasisCastState) -> Unit) {
    }

    override fun pause() {
    }

    override fun play() {
    }

    override val currentState: OasisCastState =
        OasisCastState(connectionState = NoDeviceAvailable)

    override fun setupChromecastButton(mediaRouteButton: MediaRouteButton) {
    }

    override fun setupChromecastMenuItem(menu: Menu, chromecastButtonResourceId: Int) {
    }

    override fun showIntroductoryOverlay(activity: Activity, menuItem: MenuItem, singleTime: Boolean) {
    }

    override fun showIntroductoryOverlay(activity: Activity, mediaRouteButton: MediaRouteButton, singleTime: Boolean) {
    }

    override fun cast(contentResource: ContentResource) {
    }

    override fun stop() {
    }

    override fun seekTo(seekPosition: Double) {
    }
}
