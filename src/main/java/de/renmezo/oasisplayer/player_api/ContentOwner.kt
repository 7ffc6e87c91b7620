/*
 * Immutable value holding a content owner's name, url and logo strings.
 */
package de.renmezo.oasisplayer.player_api

data class ContentOwner(
	val name: String,
	val url: String,
	val logo: String
)
