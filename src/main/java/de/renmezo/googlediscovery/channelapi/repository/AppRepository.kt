/*
 * Wraps VideoRepository with the injected Brand, so callers get most-watched and recent videos for
 * that brand without passing its ids.
 */
package de.renmezo.googlediscovery.channelapi.repository

import de.renmezo.core.data.Brand
import de.renmezo.core.data.Video
import de.renmezo.core.repository.VideoRepository

import io.jentz.winter.inject.ApplicationScope
import io.jentz.winter.inject.InjectConstructor
import io.reactivex.Observable

@ApplicationScope
@InjectConstructor
class AppRepository(private val videoRepository: VideoRepository, private val brand: Brand) {

    fun fetchMostWatchedVideos(limit: Int = 25, subType: String? = null, timePeriod: Int = 7): Observable<List<Video>> {

        // Any error becomes an empty list, so subscribers get no error from this stream.
        return videoRepository.fetchMostWatched(brand.channelId, limit, subType, null, timePeriod)
                .onErrorReturn { emptyList() }
    }

    fun fetchCuratedVideoHighlights(subType: String? = Video.VIDEO_SUBTYPE_FULL_EPISODE, limit: Int? = null): Observable<List<Video>> {
        // Errors reach the subscriber here. The lookup is keyed by brand id, not channel id.
        return videoRepository.fetchRecentVideos(brand.id, subType, limit)
    }
}
