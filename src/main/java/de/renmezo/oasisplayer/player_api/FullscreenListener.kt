/*
 * Callback receiving the new fullscreen value after a coordinator changes it.
 */
package de.renmezo.oasisplayer.player_api

interface FullscreenListener {
	fun onFullscreenChanged(isFullscreen: Boolean)
}
