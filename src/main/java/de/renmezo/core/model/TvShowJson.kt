package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A tv show as the middleware sends it; its brand, which the selection asks for as "brand", is
 * read as the provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TvShowJson(
    @JsonProperty("id") val id: String?,
    @JsonProperty("titles") val titles: Map<String, String>?,
    @JsonProperty("shortDescriptions") val shortDescriptions: Map<String, String>?,
    @JsonProperty("brand") val provider: String?,
    @JsonProperty("channelId") val channelId: Int?,
    @JsonProperty("promamsId") val promamsId: String?,
    @JsonProperty("images") val images: List<ImageJson>?,
    @JsonProperty("genres") val genres: List<GenreJson>?,
    @JsonProperty("links") val links: List<LinkJson>?,
    @JsonProperty("refs") val refs: RefsJson?
)
