package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.isLive

/**
 * What the receiver last reported about media: nothing usable, no playback, or a concrete item
 * with position and duration.
 */
sealed class OasisCastMediaInfo {

    /**
     * The receiver responded with media info we did not expect or were unable to process.
     */
    object NotAvailable : OasisCastMediaInfo()

    /**
     * The receiver did not respond with media info or no media session exists.
     */
    object NoPlayback : OasisCastMediaInfo()

    data class Playback(
        val contentResource: ContentResource,
        val position: Double = 0.0,
        val duration: Double = 0.0
    ) : OasisCastMediaInfo() {

        /**
         * Live streams and items at position 0.0 are returned unchanged; otherwise a copy carries
         * the receiver position, e.g. position 42.5 yields contentResource.copy(position = 42.5)
         * so local playback resumes there.
         */
        fun toResumableContentResource(): ContentResource {
            return if (contentResource.isLive() || position == 0.0) {
                contentResource
            } else {
                contentResource.copy(position = position)
            }
        }
    }
}
