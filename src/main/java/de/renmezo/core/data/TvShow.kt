package de.renmezo.core.data

/**
 * A tv show
 */
data class TvShow(
        val id: TvShowId,
        val title: String? = null,
        val description: String? = null,
        val brandId: BrandId? = null,
        val shareUrl: String? = null,
        val channelId: Int? = null,
        val promamsId: String? = null,
        val images: List<Image> = emptyList(),
        val genres: List<String> = emptyList(),
        val refs: VideoRefs? = null
) {
}
