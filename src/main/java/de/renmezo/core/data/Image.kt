package de.renmezo.core.data

/**
 * An image reference; type is the image's subType, which profiles are matched against.
 */
data class Image(
        val id: String,
        val type: String,
        val url: String,
        val copyright: String?
) {
    /**
     * The url of this image in the profile's dimensions.
     */
    fun urlForImageProfile(imageProfile: ImageProfile): String? =
            "$url/profile:${imageProfile.dimensionProfile}"

    companion object {
        val TEASER_16_TO_9_SMALL = ImageProfile("Teaser", "mag-396x223", null)
    }
}

/**
 * Returns the first image whose type matches the profile's type; later duplicates of that type are
 * ignored.
 */
fun List<Image>.findImageByProfile(imageProfile: ImageProfile): Image? = this.firstOrNull { t -> t.type == imageProfile.type}

/**
 * Yields null when no image matches the profile's type.
 */
fun List<Image>.getImageUrl(imageProfile: ImageProfile) =
        this.findImageByProfile(imageProfile)
                ?.urlForImageProfile(imageProfile)
