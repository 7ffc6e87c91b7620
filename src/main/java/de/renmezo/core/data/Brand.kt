/*
 * Parcelable brand linked to a channel; jvmBrandId exposes the raw string inside the inline id.
 */
package de.renmezo.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Brand(
    val id: BrandId,
    val title: String,
    val channelId: ChannelId,
) : Parcelable {
    val jvmBrandId: String
        get() = id.value
}
