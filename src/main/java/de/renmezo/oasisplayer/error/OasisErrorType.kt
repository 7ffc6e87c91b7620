/*
 * Lists the error categories, each tied to a lowercase jsName string and to user-facing text from
 * Android string resources. Conversion runs both ways through the enum: jsName maps a category to
 * a string, and fromJsName maps a string back to a category. getDefaultMessage resolves the
 * display text through a Context.
 */
package de.renmezo.oasisplayer.error

import android.content.Context
import de.renmezo.oasisplayer.R

enum class OasisErrorType(val jsName: String) {
    UNKNOWN("unknown"),
    AD("ad"),
    AD_BLOCKED("ad_blocked"),
    AD_NO_SUPPORTED_MEDIAFILE_PROVIDED("ad_no_supported_mediafile_provided"),
    AD_MEDIAFILE_ERROR("ad_mediafile_error"),
    AD_VIEWABILITY_ERROR("ad_viewability_error"),
    CONTENT("content"),
    CONTENT_GEOBLOCKING("content_geoblocking"),
    CONTENT_UNAVAILABLE("content_unavailable"),
    CONTENT_TAKEDOWN("content_takedown"),
    CONTENT_UNKNOWN("content_unknown"),
    CONTENT_YOUTH_PROTECTED("content_youth_protected"),
    PLAYBACK("playback"),
    PLAYBACK_DRM("playback_drm"),
    PLAYBACK_DRM_KEY_SYSTEM_NOT_SUPPORTED("playback_drm_key_system_not_supported"),
    PLAYBACK_DRM_OUTPUT_RESTRICTED("playback_drm_output_restricted"),
    PLAYBACK_NO_SOURCE_PROVIDED("playback_no_source_provided"),
    PLAYBACK_NO_SUPPORTED_SOURCE_PROVIDED("playback_no_supported_source_provided"),
    PLAYBACK_SOURCE_INVALID("playback_source_invalid"),
    PLAYBACK_NETWORK_CONNECTION_PROBLEM("playback_network_connection_problem"),
    INTERNAL("internal"),
    PLAYER_CONFIG("player_config"),
    CHROMECAST("chromecast")
    ;

    companion object {
        /**
         * Scans values() in order for an exact, case-sensitive jsName match, and the first match
         * wins. A null, unknown or differently-cased name returns default, so "Ad" gives UNKNOWN
         * unless another default is passed.
         */
        fun fromJsName(jsName: String?, default: OasisErrorType = UNKNOWN): OasisErrorType {
            return values().firstOrNull { it.jsName == jsName } ?: default
        }
    }

    fun getDefaultMessage(context: Context): String {
        // The when has no else branch and must be exhaustive, so adding a constant stops
        // compilation until that constant is placed in one branch here.
        return when (this) {
            UNKNOWN,
            AD,
            AD_BLOCKED,
            AD_NO_SUPPORTED_MEDIAFILE_PROVIDED,
            AD_MEDIAFILE_ERROR,
            AD_VIEWABILITY_ERROR,
            CONTENT,
            CONTENT_UNAVAILABLE,
            CONTENT_TAKEDOWN,
            CONTENT_UNKNOWN,
            PLAYBACK,
            PLAYBACK_DRM,
            PLAYBACK_DRM_KEY_SYSTEM_NOT_SUPPORTED,
            PLAYBACK_DRM_OUTPUT_RESTRICTED,
            PLAYBACK_NO_SOURCE_PROVIDED,
            PLAYBACK_NO_SUPPORTED_SOURCE_PROVIDED,
            PLAYBACK_SOURCE_INVALID,
            PLAYBACK_NETWORK_CONNECTION_PROBLEM,
            INTERNAL,
            PLAYER_CONFIG -> context.getString(R.string.error_message_default)

            // Only geoblocking, Chromecast and youth-protected errors get their own resource;
            // every other type shares the default text.
            CONTENT_GEOBLOCKING -> context.getString(R.string.error_message_geolocation)
            CHROMECAST -> context.getString(R.string.error_message_chromecast)

            CONTENT_YOUTH_PROTECTED -> context.getString(R.string.error_message_fsk_16)
        }
    }
}
