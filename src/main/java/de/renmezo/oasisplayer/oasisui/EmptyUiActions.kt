/*
 * Implements the listed UiActions calls as empty bodies that ignore their arguments. The class is
 * open, so a subclass can override only the callbacks it cares about and inherit no-ops for the
 * rest.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.player.Subtitle

open class EmptyUiActions : UiActions {
        override fun adContainerParentResized() {}
        override fun adSlotClicked() {}
        override fun adSlotResized() {}
        override fun play() {}
        override fun pause() {}
        override fun seek(offset: Double) {}
        override fun replay() {}
        override fun enterFullscreen() {}
        override fun exitFullscreen() {}
        override fun mute() {}
        override fun unmute() {}
        override fun setVolume(volume: Int) {}
        override fun skipToPlaylistIndex(index: Int) {}
        override fun seekTo(position: Double) {}
        override fun playRecommendationIndex(index: Int) {}
        override fun seekStart() {}
        override fun seekEnd() {}
        override fun selectSubtitle(subtitle: Subtitle?) {}
    }
