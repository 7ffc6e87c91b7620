package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * endsAt is in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisibilitiesJson(
    @JsonProperty("endsAt") val endsAt: Long?,
    @JsonProperty("channelId") val channelId: Int?
)
