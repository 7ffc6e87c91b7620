/*
 * Jackson model of one image entry, with every field optional.
 */
package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are skipped, and missing ones read as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ImageJson(
    @JsonProperty("id") val id: String?,
    @JsonProperty("subType") val subType: String?,
    @JsonProperty("url") val url: String?,
    @JsonProperty("copyright") val copyright: String?
)
