/*
 * Describes one playable item with every field optional, and converts single items or lists to and
 * from JSON through the shared GSON instance.
 */
package de.renmezo.oasisplayer.player_api

import com.google.gson.reflect.TypeToken
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.oasisui.ThumbnailSource
import de.renmezo.oasisplayer.player.Subtitle

data class ContentResource(
	val id: String? = null,
	val contentType: String? = null, // VOD, Live
	val position: Double? = null,
	val duration: Double? = null,
	val title: String? = null,
	val subtitle: String? = null,
	val contentOwner: ContentOwner? = null,
	val vasLifecycleId: String? = null,
	val adUrl: String? = null,
	val sources: List<VideoSource>? = null,
	val poster: String? = null,
	val thumbnail: String? = null,
	val thumbnails: List<ThumbnailSource>? = null,
	val subtitles: List<Subtitle>? = null,
	val ageRestriction: Int? = null,
	val isRecommendation: Boolean = false,
	val extras: Map<String, Any?> = emptyMap()
) {
	/**
	 * Produces the JSON text that fromJson reads back through the same GSON instance.
	 */
	fun toJsonString(): String = GSON.toJson(this)

	companion object {
		fun fromJson(json: String): ContentResource = GSON.fromJson(json, ContentResource::class.java)

		// The anonymous TypeToken subclass keeps the element type List<ContentResource> at
		// runtime, so Gson builds ContentResource items instead of generic maps.
		fun fromJsonList(json: String): List<ContentResource> =
			GSON.fromJson(json, object : TypeToken<List<ContentResource>>() {}.type)
	}
}
