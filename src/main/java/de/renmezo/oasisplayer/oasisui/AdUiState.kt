/*
 * Ad roll position and length, plus content and click-through flags.
 */
package de.renmezo.oasisplayer.oasisui

interface AdUiState {
    val adPositionWithinRoll: Double?
    val adRollLength: Double?

    val adHasViewContent: Boolean
    val adCanClickThrough: Boolean
}
