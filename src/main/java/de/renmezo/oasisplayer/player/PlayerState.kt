/*
 * Holds an optional mute flag, volume and origin string, each null when unset.
 */
package de.renmezo.oasisplayer.player

internal data class PlayerState(val muted: Boolean? = null, val volume: Float? = null, val origin: String? = null)
