/*
 * Declares the player operations and state that JavaScript can use on the native side. These cover
 * source loading, play and pause, mute and volume with an origin string, fullscreen, seeking,
 * subtitle selection and reset or destroy, plus readable attributes. Loading and each seek variant
 * return a Deferred, so callers can wait until the operation completes.
 */
package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

import kotlinx.coroutines.Deferred

interface PlaybackPlayerApi : JsToNativeInterface {
	// player methods used by API
	fun getBoundingClientRect(): JsonObjectWrapper?
	fun loadSource(source: JsonObjectWrapper, initialPositionSec: Double?): Deferred<Unit>
	fun play()
	fun pause()
	fun mute(origin:String?)
	fun unmute(origin:String?)
	fun setVolume(volume: Float, origin:String?)
	fun enterFullscreen()
	fun exitFullscreen()
	fun seekToLive(): Deferred<Unit>
	fun seek(seekTo: Double): Deferred<Unit>
	fun seekToMsecsSinceEpoch(msecs: Long): Deferred<Unit>
	fun getCurrentPositionInfo(): JsonObjectWrapper?
	fun selectSubtitle(subtitle: JsonObjectWrapper)
	fun destroy()
	fun reset()

	// player attributes used by API
	val isStalled: Boolean
	val isMuted: Boolean
	fun getVolume():Float
	val isFullscreen: Boolean?
	val isSilentPlayback: Boolean
	fun getDuration(): Double?
	fun getSeekableRange(): DoubleArray?
	// default to false, can be overridden in user impl
	val isAirPlayAvailable: Boolean get() = false
	val isPictureInPictureAvailable: Boolean get() = false

	/**
	 * Chooses one entry from the given source descriptions; the way it chooses is left to the
	 * implementing class.
	 */
	fun getPreferredSource(sources: Array<JsonObjectWrapper>): JsonObjectWrapper
}
