/*
 * Jackson model of a parental rating, read as an age.
 */
package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * age is null when the key is missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ParentalRatingJson(
    @JsonProperty("age") val age: Int?
)
