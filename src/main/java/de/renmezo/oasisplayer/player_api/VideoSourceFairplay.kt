package de.renmezo.oasisplayer.player_api

/**
 * Only the license URL is required; certificateUrl may be omitted.
 */
data class VideoSourceFairplay(
    /**
     * License url used to fetch rights
     */
    val licenseUrl: String,

    /**
     * Certificate url to fetch app certificate for this DRM scheme
     */
    val certificateUrl: String? = null
)
