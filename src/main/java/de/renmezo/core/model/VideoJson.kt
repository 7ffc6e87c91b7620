/*
 * Jackson models for one video with its show, episode, season, rating and visibilities. Only
 * clipId, createdAt and productPlacement are declared non-null, and every other field reads as
 * null when missing. Keys not declared here are skipped at each level.
 */
package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A video as the middleware sends it; dates are in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VideoJson(
    @JsonProperty("clipId") val clipId: String,
    @JsonProperty("subType") val subType: String?,
    @JsonProperty("titles") val titles: Map<String, String>?,
    @JsonProperty("shortDescriptions") val shortDescriptions: Map<String, String>?,
    @JsonProperty("tvShow") val tvShow: TvShowJson?,
    @JsonProperty("duration") val duration: Long?,
    @JsonProperty("createdAt") val createdAt: Long,
    @JsonProperty("productPlacement") val productPlacement: Boolean,
    @JsonProperty("images") val images: List<ImageJson>?,
    @JsonProperty("episode") val episode: EpisodeJson?,
    @JsonProperty("links") val links: List<LinkJson>?,
    @JsonProperty("season") val season: SeasonJson?,
    @JsonProperty("parentalRating") val parentalRating: ParentalRatingJson?,
    @JsonProperty("visibilities") val visibilities: List<VisibilitiesJson>?
)

/**
 * Episode data: its airings, its number, and titles keyed the same way as the video's titles map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EpisodeJson(
    @JsonProperty("airdates") val airdates: List<AirdateJson>?,
    @JsonProperty("number") val number: Int?,
    @JsonProperty("titles") val titles: Map<String, String>?
)

/**
 * One airing: its brand, its channel and its date, in the same unit as the video's dates. Each
 * field may be missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AirdateJson(
    @JsonProperty("brand") val brand: String?,
    @JsonProperty("date") val date: Long?,
    @JsonProperty("channelId") val channelId: Int?
)
