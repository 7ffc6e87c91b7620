/*
 * Callback through which jump controls show the UI and jump to milliseconds.
 */
package de.renmezo.oasisplayer.oasisui

interface JumpControlsCallback {

    fun showUi()

    fun jumpTo(milliseconds: Int)
}
