package de.renmezo.oasisplayer.player_api

/**
 * Same shape as VideoSourceFairplay: license required, certificate optional.
 */
data class VideoSourceWidevine(
    /**
     * License url used to fetch rights
     */
    val licenseUrl: String,

    /**
     * Certificate url to fetch app certificate for this DRM scheme
     */
    val certificateUrl: String? = null
)
