/*
 * Maps a source's DRM block to a DRM kind. Widevine wins when both are set, and a block with
 * neither is UNKNOWN.
 */
package de.renmezo.oasisplayer.player

enum class DrmType {
    CLEAR, WIDEVINE, PLAYREADY, UNKNOWN;

    companion object {
        fun fromJsSourceDrm(drm: JSSource.Drm?): DrmType {
            return when {
                drm == null -> CLEAR
                drm.widevine != null -> WIDEVINE
                drm.playready != null -> PLAYREADY
                else -> DrmType.UNKNOWN
            }
        }
    }
}
