package de.renmezo.core.data

/**
 * Preview video for a single video
 */
data class PreviewVideo(
        val id: VasId
)
