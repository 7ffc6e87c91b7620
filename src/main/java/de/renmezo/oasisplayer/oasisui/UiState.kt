/*
 * Describes one snapshot of player and UI state that the views read, including ad and native state
 * through AdUiState and NativeUiState. Position, duration and timeshift are nullable Doubles. The
 * companion builds this state from JSON through the shared GSON instance.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.player_api.ContentResource

interface UiState : AdUiState, NativeUiState {
    val isActive: Boolean

    // player state
    val isLivestream : Boolean

    val isReadyForPlayback: Boolean
    val isPlaying: Boolean
    val isPaused: Boolean
    val isStarted: Boolean

    val isSeeking: Boolean
    val isStalling: Boolean

    val isAd: Boolean
    val adRollMarkers: List<AdRollMarker>
    val bufferedTimeRanges: List<List<Double>>

    val position: Double?
    val duration: Double?
    val volume: Double
    val isMuted: Boolean
    val playlistEnded: Boolean

    val playlist: List<ContentResource>
    /**
     * Index into playlist. nowPlaying yields null when this is null or outside the list, and
     * VodUiView disables both skip buttons while it is null.
     */
    val playlistIndex: Int?

    val error: OasisError?

    val subtitleId: String?
    val isFullscreen: Boolean

    val isPictureInPicture: Boolean
    val isPictureInPictureAvailable: Boolean

    val timeshift: Double?
    val isLiveEdge: Boolean

    val streamEventData: List<Map<String, Any>>

    val recommendations: List<ContentResource>
    val isWaitingForRecommendations: Boolean


    companion object {
        /**
         * Gson builds a UiStateData, the implementation of this interface, from the JSON.
         */
        fun fromJson(json: String): UiState =
            GSON.fromJson(json, UiStateData::class.java)
    }
}
