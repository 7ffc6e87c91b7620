/*
 * Converts image JSON into Image values; a null input list yields an empty list rather than null.
 */
package de.renmezo.core.repository.transformer

import de.renmezo.core.data.Image
import de.renmezo.core.model.ImageJson

internal fun mapImages(images: List<ImageJson>?): List<Image> =
        images
                ?.filter(::isValidImage)
                ?.map { Image(it.id!!, it.subType!!, it.url!!, it.copyright) }
                ?: emptyList()

internal fun isValidImage(image: ImageJson) =
        image.id     != null
                && image.subType != null
                && image.url     != null
