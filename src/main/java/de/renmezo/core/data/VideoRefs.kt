/*
 * Container for referenced videos, holding only a required preview video.
 */
package de.renmezo.core.data

data class VideoRefs(
        val previewVideo: PreviewVideo
)
