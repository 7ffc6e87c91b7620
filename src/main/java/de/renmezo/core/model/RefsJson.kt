/*
 * Jackson model of a show's references, where only the preview video is read.
 */
package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * previewVideo is null when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RefsJson(
    @JsonProperty("previewVideo") val previewVideo: PreviewVideoJson?
)

/**
 * id is required once previewVideo is present.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PreviewVideoJson(
    @JsonProperty("id") val id: String
)
