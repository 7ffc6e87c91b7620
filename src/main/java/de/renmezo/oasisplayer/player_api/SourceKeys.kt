/*
 * Constant string keys for the mime type, URL and DRM entries.
 */
package de.renmezo.oasisplayer.player_api

object SourceKeys {
    const val mimeType = "mimetype"
    const val url = "url"
    const val drm = "drm"
}
