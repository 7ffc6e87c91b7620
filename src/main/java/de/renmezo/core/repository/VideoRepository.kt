/*
 * Fetches video lists from VideoApi and turns each paged middleware response into a plain list of
 * Video. Both fetch methods pass the caller's filters through with a fixed field selection. The
 * response then goes through the shared toVideos transformer, which first unwraps the
 * MiddlewareResult and then maps the page with VideoMapper. Winter provides the repository as an
 * application-scoped singleton.
 */
package de.renmezo.core.repository

import de.renmezo.core.data.BrandId
import de.renmezo.core.data.ChannelId
import de.renmezo.core.data.Video
import de.renmezo.core.model.MiddlewareResult
import de.renmezo.core.model.VideoJson
import de.renmezo.core.model.paging.PageJson
import de.renmezo.core.repository.transformer.ObservableMiddlewareResultTransformer
import de.renmezo.core.repository.transformer.VideoMapper
import io.jentz.winter.inject.ApplicationScope
import io.jentz.winter.inject.InjectConstructor
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import java.util.concurrent.TimeUnit

@ApplicationScope
@InjectConstructor
class VideoRepository(private val api: VideoApi) {

    /**
     * This is declared before observableResultTransformer, but the lambda reads that property only
     * when compose applies it inside a fetch call, after construction has finished.
     */
    private val toVideos: ObservableTransformer<MiddlewareResult<PageJson<VideoJson>>, List<Video>> =
        ObservableTransformer { upstream ->
            upstream.compose(observableResultTransformer)
                .compose(VideoMapper)
        }

    private val observableResultTransformer: ObservableMiddlewareResultTransformer<PageJson<VideoJson>> =
        ObservableMiddlewareResultTransformer()

    fun fetchRecentVideos(
        brandId: BrandId?,
        subType: String? = Video.VIDEO_SUBTYPE_FULL_EPISODE,
        limit: Int? = null
    ): Observable<List<Video>> {
        // A null brandId or subType drops that query parameter. Without a subType argument, the
        // call asks for full episodes rather than every type.
        return api.getRecentVideos(
            brand = brandId?.value,
            subType = subType,
            limit = limit,
            selection = DEFAULT_SELECTION_VIDEOS
        )
            .compose(toVideos)
    }

    fun fetchMostWatched(
        channelId: ChannelId? = null,
        limit: Int = 25,
        subType: String? = null,
        tvShowId: String? = null,
        timePeriod: Int = 7
    ): Observable<List<Video>> {
        // With the defaults, this asks for the top 25 videos over a timePeriod of 7 across all
        // channels, because a null channelId is left out of the query.
        return api.getPopularVideos(
            channelId = channelId?.value,
            limit = limit,
            subType = subType,
            tvShowId = tvShowId,
            timePeriod = timePeriod,
            selection = DEFAULT_SELECTION_VIDEOS
        )
            .compose(toVideos)
    }

    companion object {
        /**
         * Five minutes as seconds, which is 300.
         */
        private val SIDEVIEW_MIN_LENGTH_SECONDS: Long = TimeUnit.MINUTES.toSeconds(5)

        private const val SELECTION_EMBEDDED_SHOW: String =
            "tvShow{id,brand,titles{default},images{id,subType,url,copyright},channelId,genres}"
        /**
         * The paged list selection, wrapped in data{...} to match the data field of PageJson.
         * DEFAULT_SELECTION_VIDEO is the same field list for a single video.
         */
        private const val DEFAULT_SELECTION_VIDEOS: String =
            "{data{id,clipId,duration,titles{default}," +
                    "$SELECTION_EMBEDDED_SHOW," +
                    "shortDescriptions{default},images{id,subType,url},webExclusive,subType,copyright,createdAt," +
                    "productPlacement,season{id,titles{default}},parentalRating{age},episode,season{number},links,airdates," +
                    "visibilities}}"
        const val DEFAULT_SELECTION_VIDEO: String =
            "{id,clipId,duration,titles{default}," +
                    "$SELECTION_EMBEDDED_SHOW," +
                    "shortDescriptions{default},images{id,subType,url},webExclusive,subType,copyright,createdAt," +
                    "productPlacement,season{id,titles{default}},parentalRating{age},episode,season{number},links,airdates," +
                    "visibilities}"
        private const val MINIMAL_SELECTION_VIDEOS: String =
            "{data{id,clipId,duration,titles{default}," +
                    "shortDescriptions{default},images{id,subType,url},webExclusive," +
                    " parentalRating{age},createdAt,productPlacement}}"

        const val AIRDATE = "airdate"
    }
}
