/*
 * Video formats, each paired through value with its MIME type string.
 */
package de.renmezo.oasisplayer.player_api

enum class VideoMimeType(val value: String) {
    MP4("video/mp4"),
    HLS("application/x-mpegURL"),
    WEBM("video/webm"),
    DASH("application/dash+xml"),
    HSS("application/vnd.ms-sstr+xml")
}
