/*
 * Pairs each native playback event constant with its event name string. toJson writes all
 * constants as one JSON object that maps each constant's name to its event name.
 */
package de.renmezo.oasisplayer.playback

enum class NativePlaybackEvent(val eventName: String) {
    ON_VOLUME_CHANGED		                    ("onVolumeChanged"),
    ON_STALL_STARTED							("onStallStarted"),
    ON_STALL_ENDED   							("onStallEnded"),
    ON_SEEK       								("onSeek"),
    ON_SEEKED    								("onSeeked"),
    ON_PLAYBACK_FINISHED						("onPlaybackFinished"),
	ON_PAUSED  									("onPaused"),
	ON_PLAYING  								("onPlaying"),
	ON_ERROR									("onError"),
    ON_READY									("onReady"),
    ON_SOURCE_LOADED							("onSourceLoaded"),
    ON_VIDEO_PLAYBACK_QUALITY_CHANGED   		("onVideoPlaybackQualityChanged"),
	ON_PICTURE_IN_PICTURE_AVAILABLE_STATE_CHANGED 	("onPictureInPictureAvailableStateChanged"),
	ON_PICTURE_IN_PICTURE_ENTERED 				("onPictureInPictureEntered"),
	ON_PICTURE_IN_PICTURE_EXITED				("onPictureInPictureExited"),
	ON_AIRPLAY_AVAILABLE_STATE_CHANGED			("onAirPlayAvailableStateChanged"),
	ON_AIRPLAY_ENTERED							("onAirPlayEntered"),
	ON_AIRPLAY_EXITED							("onAirPlayExited"),
	ON_FULLSCREEN_ENTERED						("onFullscreenEntered"),
	ON_FULLSCREEN_EXITED						("onFullscreenExited"),
	ON_APP_BACKGROUNDED							("onAppBackgrounded"),
	ON_APP_FOREGROUNDED							("onAppForegrounded"),
	ON_SUBTITLES_UPDATED						("onSubtitlesUpdated"),
	ON_SUBTITLE_SELECTED						("onSubtitleSelected"),
	ON_METADATA_RECEIVED						("onMetadataReceived");

	companion object {
		fun toJson(): String {
			var result = ""
			for (event in values()) {
				// The first entry opens the object with "{" and each later entry is prefixed with
				// ", ". For the first two constants the result so far is {"ON_VOLUME_CHANGED":
				// "onVolumeChanged", "ON_STALL_STARTED": "onStallStarted".
				result += (if (result.isEmpty()) "{" else ", ") + "\"${event.name}\": \"${event.eventName}\""
			}

			// Closes the object after the last entry has been appended.
			result += "}"
			return result
		}
	}
}
