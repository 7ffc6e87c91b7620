package de.renmezo.oasisplayer.player_api

/**
 * All three schemes are optional, so one source can carry several or none.
 */
data class VideoSourceDrm(
    /**
     * Fairplay DRM info
     */
    val fairplay: VideoSourceFairplay? = null,
    /**
     * Playready DRM info
     */
    val playready: VideoSourcePlayready? = null,
    /**
     * Widevine DRM info
     */
    val widevine: VideoSourceWidevine? = null
)
