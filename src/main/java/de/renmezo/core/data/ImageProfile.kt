/*
 * Selects images by subType and sizes their url by dimension profile.
 */
package de.renmezo.core.data

data class ImageProfile(
        val type: String,
        val dimensionProfile: String,
        val channelId: Int?
)
