/*
 * Builds the single GSON instance with the package's converters and supplies the helpers those
 * converters use to read a JsonObject destructively. Each safeConsume call removes the named
 * property whether or not it matches the wanted kind, which is how converters leave only unread
 * properties behind.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.oasisui.ThumbnailSource
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.VideoMimeType
import de.renmezo.oasisplayer.player_api.VideoSource

/**
 * Type tokens keep the generic List argument, so these values match the parameterized types used
 * in registerTypeAdapter and in the converters' context calls.
 */
internal val VIDEO_SOURCE_LIST_TYPE = object : TypeToken<List<VideoSource>>() {}.type
internal val THUMBNAIL_SOURCE_LIST_TYPE = object : TypeToken<List<ThumbnailSource>>() {}.type
/**
 * GSON registers the subtitle list converter under this exact type, so only lookups made with
 * SUBTITLE_LIST_TYPE reach it.
 */
internal val SUBTITLE_LIST_TYPE = object : TypeToken<List<Subtitle>>() {}.type

val GSON: Gson = GsonBuilder()
    .registerTypeAdapter(OasisError::class.java, OasisErrorTypeConverter())
    .registerTypeAdapter(ContentResource::class.java, ContentResourceTypeConverter())
    .registerTypeAdapter(VideoMimeType::class.java, VideoMimeTypeConverter())
    .registerTypeAdapter(SUBTITLE_LIST_TYPE, SubtitleListTypeConverter())
    .registerTypeAdapter(VideoSource::class.java, VideoSourceTypeConverter())
    .registerTypeAdapter(OasisCastMediaInfo::class.java, OasisCastMediaInfoTypeConverter())
    .registerTypeAdapter(Configuration::class.java, ConfigurationTypeConverter())
    .create()

/**
 * Missing values, JSON null, objects and arrays all give null.
 */
private val JsonElement?.safeJsonPrimitive: JsonPrimitive?
    get() = this
        ?.takeIf { it.isJsonPrimitive }
        ?.asJsonPrimitive

/**
 * JvmSynthetic hides these helpers from Java source, leaving them to Kotlin callers.
 */
@JvmSynthetic
internal fun JsonObject.safeConsumeJsonPrimitive(property: String) =
    this.remove(property).safeJsonPrimitive

@JvmSynthetic
internal fun JsonObject.safeConsumeJsonObject(property: String) =
    this.remove(property)
        ?.takeIf { it.isJsonObject }
        ?.asJsonObject

@JvmSynthetic
internal fun JsonObject.safeConsumeJsonArray(property: String) =
    this.remove(property)
        ?.takeIf { it.isJsonArray }
        ?.asJsonArray
