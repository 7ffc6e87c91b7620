/*
 * Native-to-JS counterpart of UiActions. Every command that carries an argument receives a
 * JsonObjectWrapper payload instead of a typed value. The three ad-slot callbacks have no
 * equivalent here.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface

interface UiActionsJsInterface : NativeToJsInterface {

    fun play()
    fun pause()
    fun replay()
    fun mute()
    fun unmute()
    fun setVolume(payload: JsonObjectWrapper)
    fun seekTo(payload: JsonObjectWrapper)
    fun seek(payload: JsonObjectWrapper)
    fun seekStart()
    fun seekEnd()
    fun selectSubtitle(payload: JsonObjectWrapper)
    fun enterFullscreen()
    fun exitFullscreen()
    fun playRecommendationIndex(payload: JsonObjectWrapper)
    fun skipToPlaylistIndex(payload: JsonObjectWrapper)

}
