/*
 * Jackson model of one genre.
 */
package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * title is required; other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class GenreJson(
    @JsonProperty("title") val title: String
)
