/*
 * Broadcasts one UiState and one UiActions to every registered UiInterface, while acting as a
 * UiInterface itself. It keeps the latest state and actions, so a UI added late starts up to date.
 */
package de.renmezo.oasisplayer.oasisui

import java.util.concurrent.CopyOnWriteArraySet

private val EMPTY_UI_ACTIONS = EmptyUiActions()

class UiHolder() : UiInterface {

    // The copy-on-write set lets broadcasts iterate safely while UIs are added or removed, and it
    // ignores duplicate adds.
    private val uiInterfaces = CopyOnWriteArraySet<UiInterface>()
    var latestUiState: UiState = defaultUiState()
        private set

    override var actions: UiActions = EMPTY_UI_ACTIONS
        set(actions) {
            field = actions
            for (ui in uiInterfaces) {
                ui.actions = actions
            }
        }

    override fun setState(state: UiState) {
        latestUiState = state
        for (ui in uiInterfaces) {
            ui.setState(state)
        }
    }

    override fun requestVisibility(shouldShow: Boolean) {
        for (ui in uiInterfaces) {
            ui.requestVisibility(shouldShow)
        }
    }

    fun addUi(ui: UiInterface) {
        // The UI receives the current actions and state before it joins the set of broadcast
        // targets.
        ui.actions = actions
        ui.setState(latestUiState)
        uiInterfaces.add(ui)
    }

    fun removeUi(ui: UiInterface) {
        // Only a UI that was actually registered gets its actions replaced with the empty set.
        if(uiInterfaces.remove(ui)) {
            ui.actions = EMPTY_UI_ACTIONS
        }
    }

    fun updateAllUis() {
        for (ui in uiInterfaces) {
            ui.actions = actions
            ui.setState(latestUiState)
        }
    }

    override fun isVisible(): Boolean {
        return false
    }

    fun reset() {
        actions = EMPTY_UI_ACTIONS
        setState(defaultUiState())
    }

    fun clear() {
        // reset broadcasts empty actions and the default state to the UIs before they are dropped.
        reset()
        uiInterfaces.clear()
    }
}
