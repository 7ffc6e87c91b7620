package de.renmezo.core.data

/**
 * Parental Rating of a video
 */
data class ParentalRating(val age: Int)
