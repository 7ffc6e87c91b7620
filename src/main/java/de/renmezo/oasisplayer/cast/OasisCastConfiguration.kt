package de.renmezo.oasisplayer.cast

import androidx.annotation.DrawableRes

data class OasisCastConfiguration (
    /**
     * The application id of the Google Cast Receiver app
     */
    val receiverId: String,

    /**
     * The drawable resource id of the small icon of the media route button
     */
    @DrawableRes val smallIconDrawableResId: Int,

    /**
     * The country that is currently relevant
     */
    val country: Country,

    val androidReceiverCompatible: Boolean = false,
    val expandedActivityName: String? = null
)
