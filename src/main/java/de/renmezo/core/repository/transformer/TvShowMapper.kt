/*
 * Converts pages of TV show JSON into lists of TvShow values, either through compose() on an
 * Observable or by calling map directly. Each page's items go through map one by one. map reads
 * the title under the "default" key and the short description under KEY_TITLE_MX, and hands
 * images, links and genres to shared helpers. Missing fields become TvShowId.NULL, empty strings
 * or lists, or null.
 */
package de.renmezo.core.repository.transformer

import de.renmezo.core.data.BrandId
import de.renmezo.core.data.PreviewVideo
import de.renmezo.core.data.TvShow
import de.renmezo.core.data.TvShowId
import de.renmezo.core.data.VasId
import de.renmezo.core.data.VideoRefs
import de.renmezo.core.model.GenreJson
import de.renmezo.core.model.RefsJson
import de.renmezo.core.model.TvShowJson
import de.renmezo.core.model.paging.PageJson
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

internal object TvShowMapper:
        ObservableTransformer<PageJson<TvShowJson>, List<TvShow>> {

    private const val KEY_TITLE_MX = "MX"

    override fun apply(upstream: Observable<PageJson<TvShowJson>>): ObservableSource<List<TvShow>> =
            upstream.map {
                it.items.map(this::map)
            }

    fun map(tvShow: TvShowJson): TvShow {
        // A missing id becomes TvShowId.NULL rather than null, which is why VideoMapper.mapTvShow
        // skips id-less shows before calling map.
        val id               = tvShow.id?.let { TvShowId(it) } ?: TvShowId.NULL
        val title            = TitleAndDescriptionMapper.getDefault(tvShow.titles)
        val shortDescription = TitleAndDescriptionMapper.getDefault(tvShow.shortDescriptions, KEY_TITLE_MX)
        val brandId          = tvShow.provider?.let { BrandId(it) }
        val channelId        = tvShow.channelId
        val promamsId        = tvShow.promamsId
        val images           = mapImages(tvShow.images)
        val genres           = mapGenres(tvShow.genres)
        val shareLink        = mapShareLink(tvShow.links)
        val refs             = mapVideoRefs(tvShow.refs)

        return TvShow(id, title, shortDescription, brandId, shareLink, channelId, promamsId, images, genres, refs)
    }

    private fun mapGenres(genres: List<GenreJson>?) =
            genres?.map { it.title } ?: emptyList()

    /**
     * Refs without a previewVideo produce null instead of a VideoRefs with nothing inside.
     */
    private fun mapVideoRefs(refs: RefsJson?): VideoRefs? =
            refs?.previewVideo?.let {
                VideoRefs(PreviewVideo(VasId.vodId(it.id)))
            }
}
