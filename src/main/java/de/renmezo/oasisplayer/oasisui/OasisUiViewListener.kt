package de.renmezo.oasisplayer.oasisui

/**
 * Receives visibility changes of a UI view.
 */
interface OasisUiViewListener {
    /**
     * The visibility of the ui view has changed.
     * @param isVisible When [View.getVisibility] == [View.VISIBLE]
     */
    fun onVisibilityChanged(isVisible: Boolean)
}
