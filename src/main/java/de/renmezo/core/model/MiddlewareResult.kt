package de.renmezo.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The envelope of every middleware answer; the payload is read from "response".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MiddlewareResult<T>(
    @JsonProperty("response")
    val response: T
)
