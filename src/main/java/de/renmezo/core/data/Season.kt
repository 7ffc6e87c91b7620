package de.renmezo.core.data

/**
 * Season a video belongs to.
 */
data class Season(val number: Int?)
