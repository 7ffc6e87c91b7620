/*
 * Describes one playable source as read from JSON with Gson annotations: stream location, ad URL,
 * bitrate, tracking metadata and optional DRM settings. Every field is nullable and defaults to
 * null.
 */
package de.renmezo.oasisplayer.player

import com.google.gson.annotations.SerializedName

data class JSSource(
    val mimetype: String? = null,
    val url: String? = null,
    val adUrl: String? = null,
    val bitrate: Int? = null,
    val metadata: Metadata? = null,
    val drm: Drm? = null
) {
    data class Metadata(
        val vasLifecycleId: String? = null,
        val geoLocation: String? = null,
        val contentDeliveryNetwork: String? = null,
        val contentSourceId: Int? = null
    )

    data class Drm(
        val widevine: DrmContainer? = null,
        val playready: DrmContainer? = null
    ) {
        /**
         * Picks the same container that containerName names, preferring Widevine.
         */
        fun getContainer(): DrmContainer? {
            return widevine ?: playready
        }

        /**
         * Widevine is checked first, so a block with both reports "widevine"; with neither it is
         * null.
         */
        val containerName: String? = when {
            widevine != null -> "widevine"
            playready != null -> "playready"
            else -> null
        }

        /**
         * licenseUrl is filled from either the licenseUrl or the licenseAcquisitionUrl JSON key.
         */
        data class DrmContainer(
            @SerializedName(value = "licenseUrl", alternate = ["licenseAcquisitionUrl"]) val licenseUrl: String? = null,
            val certificateUrl: String? = null,
            val token: String? = null
        )
    }
}
