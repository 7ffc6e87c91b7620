/*
 * Holds playback progress for one video, identified by a VasId.
 */
package de.renmezo.core.data

data class WatchlistData(
        val id: VasId,
        val durationMs: Long,
        val playbackPositionMs: Long,
        val watchPercentage: Int,
        val modifiedAt: Long? = null,
        val video: Video? = null
)
