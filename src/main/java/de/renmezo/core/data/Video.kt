/*
 * Describes one video as an immutable data class whose subtype is a free string, which extension
 * functions elsewhere in the package compare against the companion's constant values. The
 * deprecated show accessors read through the embedded tvShow rather than storing copies.
 */
package de.renmezo.core.data

import java.util.Date

/**
 * Only id and channelId must be given, and tvId and programId default to -1 when absent.
 */
data class Video(
        val id: VasId,
        val subtype: String? = null,
        val title: String? = null,
        val description: String? = null,
        val tvShow: TvShow? = null,
        val channelId: ChannelId,
        val brandId: BrandId? = null,
        val productPlacement: Boolean = false,
        val duration: Long? = null,
        val createdAt: Date? = null,
        val images: List<Image> = emptyList(),
        val episode: Episode? = null,
        val season: Season? = null,
        val shareUrl: String? = null,
        val joynUrl: String? = null,
        val expiration: List<Expiration> = emptyList(),
        val parentalRating: ParentalRating? = null,
        val playbackState: WatchlistData? = null,
        val tvId: Long = -1L,
        val programId: Long = -1L
) {
    @Deprecated(message = "Deprecated in favour of the embedded TV Show",
            replaceWith = ReplaceWith(expression = "tvShow?.id"))
    /**
     * Computed on each read and declared in the body, so it takes no part in equals, hashCode or
     * copy.
     */
    val tvShowId: TvShowId? get() = tvShow?.id

    @Deprecated(message = "Deprecated in favour of the embedded TV Show",
            replaceWith = ReplaceWith(expression = "tvShow?.title"))
    val tvShowTitle: String? get() = tvShow?.title

    companion object {
        const val VIDEO_SUBTYPE_FULL_EPISODE = "Hauptfilm"
        const val VIDEO_SUBTYPE_CLIP = "Clip"
        const val VIDEO_SUBTYPE_LIVE = "Live"
        const val VIDEO_SUBTYPE_PREVIEW = "Preview"
        const val VIDEO_SUBTYPE_TRAILER = "Trailer"
        const val VIDEO_SUBTYPE_DELETED_SCENES = "Deleted Scences"
        const val VIDEO_SUBTYPE_MIDCONTENT = "Midform"
        const val VIDEO_SUBTYPE_BONUSMATERIAL = "Bonusmaterial"
        const val VIDEO_EXTREM = "eXtrem"
    }

}
