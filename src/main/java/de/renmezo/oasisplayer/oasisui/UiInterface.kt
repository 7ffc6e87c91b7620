/*
 * Contract for a UI that receives state and actions. requestVisibility does nothing unless
 * overridden.
 */
package de.renmezo.oasisplayer.oasisui

interface UiInterface {

    fun setState(state: UiState)
    fun isVisible(): Boolean
    fun requestVisibility(shouldShow: Boolean) {}
    var actions: UiActions

}
