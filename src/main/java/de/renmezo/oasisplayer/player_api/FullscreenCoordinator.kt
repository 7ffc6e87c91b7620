/*
 * Keeps one fullscreen flag and notifies listeners only when it actually changes. Chaining
 * registers each coordinator's internal listener on the other, so a change on either side is
 * mirrored to both. The equality check in setFullscreen stops that echo from looping. Listeners
 * sit in a copy-on-write set, so adds and removes during notification do not disturb the loop in
 * progress.
 */
package de.renmezo.oasisplayer.player_api

import java.util.concurrent.CopyOnWriteArraySet

/**
 * A coordinator for fullscreen. Can set fullscreen to on/off. Clients can register for fullscreen
 * value changes via [FullscreenListener].
 */
class FullscreenCoordinator {

	private var isFullscreen = false
	private val fullscreenListeners = CopyOnWriteArraySet<FullscreenListener>()
	private val listener = object : FullscreenListener {
		override fun onFullscreenChanged(isFullscreen: Boolean) {
			setFullscreen(isFullscreen)
		}
	}

	fun isFullscreen() = isFullscreen

	fun setFullscreen(newValue: Boolean) {
		if (newValue == isFullscreen) {
			return
		}
		isFullscreen = newValue
		fullscreenListeners.forEach { it.onFullscreenChanged(newValue) }
	}

	fun chain(other: FullscreenCoordinator) {
		require(other !== this) { "FullscreenCoordinator can't be chained with itself." }
		// Copies this side's value first, so both start equal before the mutual listeners exist.
		other.setFullscreen(isFullscreen)
		addFullscreenListener(other.listener)
		other.addFullscreenListener(listener)
	}

	fun unchain(other: FullscreenCoordinator) {
		removeFullscreenListener(other.listener)
		other.removeFullscreenListener(listener)
	}

	fun addFullscreenListener(listener: FullscreenListener) {
		fullscreenListeners.add(listener)
	}

	fun removeFullscreenListener(listener: FullscreenListener) {
		fullscreenListeners.remove(listener)
	}

	fun removeAllFullscreenListeners() {
		fullscreenListeners.clear()
	}

	fun hasFullscreenListeners(): Boolean {
		return fullscreenListeners.isNotEmpty()
	}
}
