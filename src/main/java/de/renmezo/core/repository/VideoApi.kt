/*
 * Retrofit description of two GET endpoints that return one page of videos wrapped in a
 * MiddlewareResult. Retrofit leaves out any nullable query parameter passed as null. Only the
 * selection on getRecentVideos is required, and it picks which fields the server returns.
 */
package de.renmezo.core.repository

import de.renmezo.core.model.MiddlewareResult
import de.renmezo.core.model.VideoJson
import de.renmezo.core.model.paging.PageJson
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface VideoApi {

    @GET("videos/popular")
    fun getPopularVideos(
        @Query("channelId") channelId: Int?,
        @Query("limit") limit: Int?,
        @Query("subType") subType: String?,
        @Query("tvShowId") tvShowId: String?,
        @Query("timePeriod") timePeriod: Int?,
        @Query("selection") selection: String?
    ): Observable<MiddlewareResult<PageJson<VideoJson>>>

    @GET("recent/videos")
    fun getRecentVideos(
        @Query("brand") brand: String?,
        @Query("subType") subType: String?,
        @Query("limit") limit: Int?,
        @Query("selection") selection: String
    ): Observable<MiddlewareResult<PageJson<VideoJson>>>
}
