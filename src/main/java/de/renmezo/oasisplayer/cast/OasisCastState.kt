/*
 * Bundles what the cast layer reports: media, connection, session, playback, idle reason, device
 * name and any error, with a default for each. It also derives two read-only views.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.error.OasisError

data class OasisCastState(
    val mediaInfo: OasisCastMediaInfo = OasisCastMediaInfo.NotAvailable,
    val connectionState: OasisCastConnectionState = OasisCastConnectionState.NoDeviceAvailable,
    val sessionState: OasisCastSessionState = OasisCastSessionState.NoSession,
    val playbackState: OasisCastPlaybackState = OasisCastPlaybackState.Unknown,
    val idleReason: OasisCastIdleReason = OasisCastIdleReason.None,
    val friendlyDeviceName: String? = null,
    val error: OasisError? = null
) {
    val nowPlaying: OasisCastMediaInfo.Playback?
        get() = mediaInfo as? OasisCastMediaInfo.Playback

    /**
     * True only when connected and media is known. Media counts as known even if it is not a
     * Playback, such as any non-NotAvailable variant.
     */
    val isReadyForPlayback: Boolean
        get() = connectionState == OasisCastConnectionState.Connected && mediaInfo != OasisCastMediaInfo.NotAvailable
}
