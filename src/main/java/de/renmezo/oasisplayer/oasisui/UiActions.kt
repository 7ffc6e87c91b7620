/*
 * Commands a UI can invoke. UiHolder passes one implementation to every registered UI and falls
 * back to EmptyUiActions on reset.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.player.Subtitle

interface UiActions {

    fun play()
    fun pause()
    fun replay()
    fun mute()
    fun unmute()
    fun setVolume(volume: Int)
    /**
     * seekTo takes an absolute position, while seek takes a relative offset.
     */
    fun seekTo(position: Double)
    fun seek(offset: Double)
    fun seekStart()
    fun seekEnd()
    fun selectSubtitle(subtitle: Subtitle?)
    fun enterFullscreen()
    fun exitFullscreen()
    fun playRecommendationIndex(index: Int)
    fun skipToPlaylistIndex(index: Int)
    fun adContainerParentResized()
    fun adSlotResized()
    fun adSlotClicked()
}
