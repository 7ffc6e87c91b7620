package de.renmezo.oasisplayer.player_api

/**
 * drm stays null for unprotected content; extras defaults to empty, never null.
 */
data class VideoSource(
    /**
     * Url to content
     */
    val url: String,
    /**
     * Mime type of content
     */
    val mimeType: VideoMimeType,
    /**
     * DRM-specific data
     */
    val drm: VideoSourceDrm? = null,
    /**
     * An arbitrary set of additional data that can be set by the client
     */
    val extras: Map<String, Any?> = emptyMap()
)
