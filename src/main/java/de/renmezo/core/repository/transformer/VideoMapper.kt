/*
 * Converts pages of video JSON into lists of Video values for both Observable and Single chains
 * applied with compose(). Both apply methods only run map over each page's items. map builds one
 * Video field by field, reusing TvShowMapper for the embedded show and the shared image, link and
 * title helpers. Timestamps arrive in seconds and are turned into millisecond Dates. Entries
 * missing required fields are dropped, and absent optional data becomes null, empty lists or
 * ChannelId.NULL.
 */
package de.renmezo.core.repository.transformer

import de.renmezo.core.data.Airdate
import de.renmezo.core.data.BrandId
import de.renmezo.core.data.ChannelId
import de.renmezo.core.data.Episode
import de.renmezo.core.data.Expiration
import de.renmezo.core.data.ParentalRating
import de.renmezo.core.data.Season
import de.renmezo.core.data.TvShow
import de.renmezo.core.data.VasId
import de.renmezo.core.data.Video
import de.renmezo.core.model.ParentalRatingJson
import de.renmezo.core.model.SeasonJson
import de.renmezo.core.model.TvShowJson
import de.renmezo.core.model.VideoJson
import de.renmezo.core.model.VisibilitiesJson
import de.renmezo.core.model.paging.PageJson
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import java.util.Date

internal object VideoMapper:
        ObservableTransformer<PageJson<VideoJson>, List<Video>>,
        SingleTransformer<PageJson<VideoJson>, List<Video>> {

    override fun apply(upstream: Observable<PageJson<VideoJson>>): ObservableSource<List<Video>> =
            upstream.map {
                it.items.map(this::map)
            }

    override fun apply(upstream: Single<PageJson<VideoJson>>): SingleSource<List<Video>> =
            upstream.map {
                it.items.map(this::map)
            }

    fun map(video: VideoJson): Video {
        val id               = VasId.vodId(video.clipId)
        val subType          = video.subType
        val title            = TitleAndDescriptionMapper.getDefault(video.titles)
        val shortDescription = TitleAndDescriptionMapper.getDefault(video.shortDescriptions)
        val tvShow           = mapTvShow(video.tvShow)
        // The brand comes from the embedded show's provider, so a video with no show, or a show
        // with no provider, gets a null brandId.
        val brandId          = video.tvShow?.provider?.let { BrandId(it) }
        val duration         = video.duration
        val createdAt        = Date(video.createdAt * 1000) // seconds to millis
        val productPlacement = video.productPlacement
        // Unlike brandId, a missing channel falls back to ChannelId.NULL rather than null.
        val channelId        = video.tvShow?.channelId?.let { ChannelId(it) } ?: ChannelId.NULL
        val images           = mapImages(video.images)
        val episode          = mapEpisode(video)
        val shareLink        = mapShareLink(video.links)
        val joynLink         = mapJoynLink(video.links)
        val season           = mapSeason(video.season)
        val rating           = mapParentalRating(video.parentalRating)
        val expiration       = mapExpiration(video.visibilities)

        return Video(id, subType, title, shortDescription, tvShow, channelId, brandId, productPlacement,
                duration, createdAt, images, episode, season, shareLink, joynLink, expiration, rating)
    }

    /**
     * Only positive season numbers are kept. A number of 3 gives Season(3), while a null, 0 or
     * negative number gives Season(null). A Season object is created even when the JSON has no
     * season.
     */
    private fun mapSeason(season: SeasonJson?) =
            Season(season?.takeIf { it.number ?: 0 > 0 }?.number)

    /**
     * Returns null unless both the episode and its airdates list exist. Airdates lacking brand,
     * date or channelId are dropped, and each remaining date is converted from seconds to a Date.
     */
    private fun mapEpisode(video: VideoJson): Episode? {
        val episode  = video.episode
        val airdates = episode?.airdates
        return when {
            episode  != null &&
            airdates != null -> Episode(
                                    airdates = airdates.filter {
                                        it.brand     != null &&
                                        it.date      != null &&
                                        it.channelId != null
                                    }.map {
                                        Airdate(
                                                brandId   = BrandId(it.brand!!),
                                                channelId = ChannelId(it.channelId!!),
                                                date      = Date(it.date!! * 1000))
                                    },

                                    number   = episode.number?.takeIf { it > 0 },
                                    titles   = episode.titles
                                )

            else             -> null
        }
    }

    private fun mapParentalRating(rating: ParentalRatingJson?) =
            rating?.age?.let { ParentalRating(it) }

    /**
     * Keeps only visibilities that have both endsAt and channelId, and converts endsAt from
     * seconds to millis. For example, endsAt 1000 becomes Date(1000000). A null list gives an
     * empty list.
     */
    private fun mapExpiration(visibilities: List<VisibilitiesJson>?): List<Expiration> =
            visibilities?.mapNotNull {
                val endsAt    = it.endsAt
                val channelId = it.channelId
                when {
                    endsAt    != null &&
                    channelId != null -> Expiration(Date(endsAt * 1000), ChannelId(channelId))
                    else              -> null
                }
            }
                    ?: emptyList()

    /**
     * Shows without an id are treated as absent, so this path never attaches a TvShow carrying
     * TvShowId.NULL to a Video.
     */
    private fun mapTvShow(tvShow: TvShowJson?): TvShow? =
            tvShow
                    ?.takeIf { it.id != null }
                    ?.let(TvShowMapper::map)
}
