package de.renmezo.core.data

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
