package de.renmezo.oasisplayer.player_api

/**
 * Unlike the other schemes, only a license URL is kept here.
 */
data class VideoSourcePlayready(
    /**
     * License url used to fetch rights
     */
    val licenseUrl: String
)
