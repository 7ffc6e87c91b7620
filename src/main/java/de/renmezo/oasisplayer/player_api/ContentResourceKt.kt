/*
 * Extension helpers that classify a ContentResource, choose its image, and wrap lists as JSON
 * objects.
 */
@file:JvmName("ContentResourceKt")

package de.renmezo.oasisplayer.player_api

import de.renmezo.oasisjsbridge.JsonObjectWrapper

/**
 * A null contentType is not live, so isVod treats an untyped item as VOD.
 */
fun ContentResource.isLive() = contentType.equals("live", ignoreCase = true)

fun ContentResource.isVod() = !isLive()

fun ContentResource.isVasContentResource() = id != null

/**
 * Blank values are skipped: a blank poster with thumbnail t.jpg gives t.jpg.
 */
val ContentResource.posterOrThumbnail: String?
	get() = poster?.takeIf { it.isNotBlank() } ?: thumbnail?.takeIf { it.isNotBlank() }

val ContentResource.thumbnailOrPoster: String?
	get() = thumbnail?.takeIf { it.isNotBlank() } ?: poster?.takeIf { it.isNotBlank() }

fun List<ContentResource>.toJsonObjectWrapperList(): List<JsonObjectWrapper> {
	return map { JsonObjectWrapper(it.toJsonString()) }
}
