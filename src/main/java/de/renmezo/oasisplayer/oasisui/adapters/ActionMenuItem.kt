/*
 * A menu entry; non-empty subItems open a nested list, otherwise its optional action runs on tap.
 */
package de.renmezo.oasisplayer.oasisui.adapters

import android.graphics.drawable.Drawable

data class ActionMenuItem(
        val title: String,
        val icon: Drawable? = null,
        val subItems: List<ActionMenuItem>? = null,
        val action: (() -> Unit)? = null)
