/*
 * Holds one snapshot of player UI state as a Kotlin data class that implements UiState, so each
 * constructor property overrides a property of that interface. Every property is a read-only val
 * with a default, so a caller can build a state naming only the fields it knows. Because it is a
 * data class, equality compares every property, and copy yields a changed snapshot while leaving
 * the original as it was.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.player_api.ContentResource

/**
 * With no arguments every Boolean is false, every list is empty, every nullable value is null and
 * volume is 0.0; for example UiStateData(isPlaying = true).copy(isPaused = true) keeps isPlaying
 * true and changes only isPaused.
 */
data class UiStateData(
        override val adCanClickThrough: Boolean = false,
        override val adPositionWithinRoll: Double? = null,
        override val adRollLength: Double? = null,
        override val adHasViewContent: Boolean = false,
        override val adRollMarkers: List<AdRollMarker> = listOf(),
        override val bufferedTimeRanges: List<List<Double>> = listOf(),
        override val duration: Double? = null,
        override val error: OasisError? = null,
        override val isActive: Boolean = false,
        override val isAd: Boolean = false,
        override val isFullscreen: Boolean = false,
        override val isLiveEdge: Boolean = false,
        override val isLivestream: Boolean = false,
        override val isMuted: Boolean = false,
        override val isPaused: Boolean = false,
        override val isPictureInPicture: Boolean = false,
        override val isPictureInPictureAvailable: Boolean = false,
        override val isPlaying: Boolean = false,
        override val isReadyForPlayback: Boolean = false,
        override val isSeeking: Boolean = false,
        override val isStalling: Boolean = false,
        override val isStarted: Boolean = false,
        override val isWaitingForRecommendations: Boolean = false,
        override val playlist: List<ContentResource> = listOf(),
        override val playlistEnded: Boolean = false,
        override val playlistIndex: Int? = null,
        override val position: Double? = null,
        override val recommendations: List<ContentResource> = listOf(),
        override val timeshift: Double? = null,
        override val streamEventData: List<Map<String, Any>> = listOf(),
        override val subtitleId: String? = null,
        override val volume: Double = 0.0,
        override val isChromecast: Boolean = false,
        override val infoText: String? = null
) : UiState
