/*
 * Jackson model of one link, with every field optional.
 */
package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are skipped, and missing ones read as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LinkJson(
    @JsonProperty("url") val url: String?,
    @JsonProperty("product") val product: String?,
    @JsonProperty("type") val type: String?
)
