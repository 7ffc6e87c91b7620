/*
 * String constants equal to the three ContentOwner property names.
 */
package de.renmezo.oasisplayer.player_api

object ContentOwnerKeys {

	const val logo = "logo"
	const val name = "name"
	const val url = "url"
}
