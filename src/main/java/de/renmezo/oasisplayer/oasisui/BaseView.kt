/*
 * Contract for overlay views that take UiState updates and report fading.
 */
package de.renmezo.oasisplayer.oasisui

import android.view.View

interface BaseView {
    val viewsToHide: List<View> get() = listOf()

    fun setState(state: UiState)

    fun isFadingView(): Boolean
}
