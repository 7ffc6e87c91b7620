/*
 * String constants, each equal to one ContentResource property name and listed alphabetically,
 * usable wherever those names are needed as keys; the extras property has no matching constant.
 */
package de.renmezo.oasisplayer.player_api

object ContentResourceKeys {
	const val adUrl = "adUrl"
	const val ageRestriction = "ageRestriction"
	const val contentOwner = "contentOwner"
	const val contentType = "contentType"
	const val duration = "duration"
	const val id = "id"
	const val isRecommendation = "isRecommendation"
	const val position = "position"
	const val poster = "poster"
	const val sources = "sources"
	const val subtitle = "subtitle"
	const val subtitles = "subtitles"
	const val thumbnail = "thumbnail"
	const val thumbnails = "thumbnails"
	const val title = "title"
	const val vasLifecycleId = "vasLifecycleId"
}
