/*
 * Provides an in-memory OasisCast for tests, where every state change is made directly through
 * copy on an immutable OasisCastState. Client calls such as cast, play, pause and seekTo, and the
 * transition helpers, each replace currentState. Each replacement notifies every listener, even
 * when the new state equals the old one. A listener is also called once with the current state as
 * soon as it is added.
 */
package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import de.renmezo.oasisplayer.cast.OasisCastConnectionState.Connected
import de.renmezo.oasisplayer.cast.OasisCastConnectionState.NotConnected
import de.renmezo.oasisplayer.cast.OasisCastIdleReason.None
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo.NoPlayback
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo.Playback
import de.renmezo.oasisplayer.cast.OasisCastPlaybackState.Idle
import de.renmezo.oasisplayer.cast.OasisCastPlaybackState.Paused
import de.renmezo.oasisplayer.cast.OasisCastPlaybackState.Playing
import de.renmezo.oasisplayer.cast.OasisCastSessionState.Ending
import de.renmezo.oasisplayer.cast.OasisCastSessionState.Started
import de.renmezo.oasisplayer.player_api.ContentResource
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A chromecast mock. A listener is notified with the current state as soon as it is added.
 *
 * Use the transitionTo* functions to simulate different states as you need them.
 */
class OasisCastMock : OasisCast {

    /**
     * A copy-on-write set, so a listener may add or remove listeners while being notified.
     */
    private val listeners = CopyOnWriteArraySet<(state: OasisCastState) -> Unit>()

    // OasisCast
    override val isChromecastFeatureEnabled = true

    /**
     * When the state is updated all listeners are notified.
     * After that a new state can be set again from within a listener.
     * Avoid infinite callbacks.
     *
     * OasisCastState is immutable supporting [copy] calls.
     */
    override var currentState = OasisCastState()
        set(value) {
            field = value
            // There is no equality check here, unlike the real implementation, so assigning an
            // equal state still notifies every listener.
            listeners.forEach { it(value) }
        }

    override fun addListener(listener: (state: OasisCastState) -> Unit) {
        listener(currentState)
        listeners.add(listener)
    }

    override fun removeListener(listener: (state: OasisCastState) -> Unit) {
        listeners.remove(listener)
    }

    // setup
    override fun setupChromecastButton(mediaRouteButton: MediaRouteButton) {
        // no implementation
    }

    override fun setupChromecastMenuItem(menu: Menu, chromecastButtonResourceId: Int) {
        // no implementation
    }

    override fun showIntroductoryOverlay(activity: Activity, menuItem: MenuItem, singleTime: Boolean) {
        // no implementation
    }

    override fun showIntroductoryOverlay(activity: Activity, mediaRouteButton: MediaRouteButton, singleTime: Boolean) {
        // no implementation
    }

    // client interaction
    override fun cast(contentResource: ContentResource) {
        // Starts playback at the resource position, or at 0 when it has none, with duration left
        // at its default.
        currentState = currentState.copy(
            mediaInfo = Playback(contentResource, contentResource.position ?: 0.0),
            playbackState = Playing
        )
    }

    override fun play() {
        currentState = currentState.copy(playbackState = Playing)
    }

    override fun pause() {
        currentState = currentState.copy(playbackState = Paused)
    }

    override fun seekTo(seekPosition: Double) {
        // Does nothing unless something is playing.
        currentState.nowPlaying?.let {
            currentState = currentState.copy(mediaInfo = it.copy(position = seekPosition))
        }
    }

    override fun stop() {
        // no implementation
    }

    // mock special
    fun transitionToReadyForPlayback() {
        // Simulates a connected, started session with nothing loaded yet.
        currentState = currentState.copy(
            connectionState = Connected,
            sessionState = Started,
            mediaInfo = NoPlayback
        )
    }

    fun transitionToSessionEnding() {
        currentState = currentState.copy(
            connectionState = NotConnected,
            sessionState = Ending
        )
    }

    fun transitionToIdle(idleReason: OasisCastIdleReason = None) {
        // Clears the media to NoPlayback and records why playback went idle, which defaults to
        // None.
        currentState = currentState.copy(
            playbackState = Idle,
            mediaInfo = NoPlayback,
            idleReason = idleReason
        )
    }

    fun transitionToNotConnected() {
        // Replaces the whole state, so all fields except connectionState return to their defaults.
        currentState = OasisCastState(connectionState = NotConnected)
    }

    fun updateNowPlaying(block: (Playback) -> Playback) {
        val nowPlaying = currentState.nowPlaying
        // Throws IllegalStateException when nothing is playing, so call it only after cast().
        checkNotNull(nowPlaying)
        currentState = currentState.copy(mediaInfo = block(nowPlaying))
    }

    fun hasListeners() = listeners.isNotEmpty()
}
