/*
 * Jackson model of one result page: an optional total count plus the items read from "data".
 */
package de.renmezo.core.model.paging

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class PageJson<T>(
    @JsonProperty("totalCount")
    val totalCount: Int?,

    @JsonProperty("data")
    val items: List<T>
)
