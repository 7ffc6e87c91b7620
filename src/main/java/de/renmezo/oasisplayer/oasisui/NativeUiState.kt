/*
 * Read-only UI state: an optional info text and a Chromecast flag.
 */
package de.renmezo.oasisplayer.oasisui

interface NativeUiState {
    val infoText: String?
    val isChromecast: Boolean
}
