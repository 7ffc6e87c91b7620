/*
 * Maps between stream kinds and MIME types. toMimeType gives one type per kind, and fromMimeType
 * accepts that type plus several aliases, ignoring case.
 */
package de.renmezo.oasisplayer.player

enum class VideoProtocol {
    DASH, SMOOTH_STREAMING, HLS, MP4, OTHER;

    fun toMimeType(): String? = when (this) {
        // Each gives the MIME type that fromMimeType maps back to it.
        DASH -> "application/dash+xml"
        SMOOTH_STREAMING -> "text/xml"
        // HLS has three accepted aliases in fromMimeType, but this one is the one returned.
        HLS -> "application/x-mpegurl"
        MP4 -> "video/mp4"
        OTHER -> null
    }

    companion object {
        /**
         * Lowercases first, so "Application/DASH+XML" gives DASH; null and any unlisted type fall
         * to OTHER.
         */
        fun fromMimeType(mimeType: String?): VideoProtocol? =
                when (mimeType?.toLowerCase()) {
                    "application/dash+xml" -> DASH
                    "text/xml" -> SMOOTH_STREAMING
                    "application/x-mpegurl", "application/vnd.apple.mpegurl", "audio/mpegurl" -> HLS
                    "video/mp4" -> MP4
                    "video/webm", "video/ogg" -> VideoProtocol.OTHER
                    else -> VideoProtocol.OTHER
                }
    }
}
