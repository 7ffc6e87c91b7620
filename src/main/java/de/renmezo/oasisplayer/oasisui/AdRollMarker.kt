/*
 * Holds one ad roll's type, position and started and finished flags.
 */
package de.renmezo.oasisplayer.oasisui

data class AdRollMarker(val type: String, val position: Double, val started: Boolean, val finished: Boolean)
