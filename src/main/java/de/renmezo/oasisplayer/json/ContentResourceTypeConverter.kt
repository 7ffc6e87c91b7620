/*
 * Maps ContentResource to a flat JSON object and back, with unknown properties carried in extras.
 * serialize writes each non-null field under its own name and then copies every extras entry to
 * the same top level. deserialize removes each known property from the input as it reads it, so
 * whatever is left is exactly the extras map; this depends on all known reads running before the
 * final extras read, and it changes the caller's object. Nested owner, thumbnail, source and
 * subtitle values are handed to the context, so other adapters registered on GSON apply to them.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.oasisui.ThumbnailSource
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.ContentOwner
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.VideoSource
import java.lang.reflect.Type

internal class ContentResourceTypeConverter : JsonSerializer<ContentResource>, JsonDeserializer<ContentResource> {
    override fun serialize(src: ContentResource, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply {
            src.id?.let { addProperty("id", it) }
            src.contentType?.let { addProperty("contentType", it) }
            src.position?.let { addProperty("position", it) }
            src.duration?.let { addProperty("duration", it) }
            src.title?.let { addProperty("title", it) }
            src.subtitle?.let { addProperty("subtitle", it) }
            src.contentOwner?.let { add("contentOwner", context.serialize(it)) }
            src.poster?.let { addProperty("poster", it) }
            src.thumbnail?.let { addProperty("thumbnail", it) }
            src.thumbnails?.let { add("thumbnails", context.serialize(it, THUMBNAIL_SOURCE_LIST_TYPE)) }
            src.vasLifecycleId?.let { addProperty("vasLifecycleId", it) }
            src.adUrl?.let { addProperty("adUrl", it) }
            src.sources?.let { add("sources", context.serialize(it, VIDEO_SOURCE_LIST_TYPE)) }
            src.subtitles?.let { add("subtitles", context.serialize(it, SUBTITLE_LIST_TYPE)) }
            src.ageRestriction?.let { addProperty("ageRestriction", it) }

            // Only true is written, so false and a missing property both read back as false.
            if (src.isRecommendation) {
                addProperty("isRecommendation", true)
            }

            // Extras go in after the known fields, and JsonObject.add replaces an existing key, so
            // an extras key such as "title" overwrites the title written above.
            if (src.extras.isNotEmpty()) {
                val extras = context.serialize(src.extras).asJsonObject

                extras.keySet().forEach { key ->
                    add(key, extras[key])
                }
            }
        }
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ContentResource {
        if (json !is JsonObject) {
            throw JsonParseException("ContentResource must be an object.")
        }

        // Each read removes its key even when the value has the wrong kind; for example "title":
        // {} is dropped, and title stays null instead of landing in extras.
        val id = json.safeConsumeJsonPrimitive("id")?.asString
        val contentType = json.safeConsumeJsonPrimitive("contentType")?.asString
        val position = json.safeConsumeJsonPrimitive("position")?.asDouble
        val duration = json.safeConsumeJsonPrimitive("duration")?.asDouble
        val title = json.safeConsumeJsonPrimitive("title")?.asString
        val subtitle = json.safeConsumeJsonPrimitive("subtitle")?.asString
        val contentOwner = json.safeConsumeJsonObject("contentOwner")?.let {
            context.deserialize<ContentOwner>(it, ContentOwner::class.java)
        }
        val poster = json.safeConsumeJsonPrimitive("poster")?.asString
        val thumbnail = json.safeConsumeJsonPrimitive("thumbnail")?.asString
        val thumbnails = json.safeConsumeJsonArray("thumbnails")?.let {
            context.deserialize<List<ThumbnailSource>>(it, THUMBNAIL_SOURCE_LIST_TYPE)
        }
        val vasLifecycleId = json.safeConsumeJsonPrimitive("vasLifecycleId")?.asString
        val adUrl = json.safeConsumeJsonPrimitive("adUrl")?.asString
        val sources = json.safeConsumeJsonArray("sources")?.let {
            context.deserialize<List<VideoSource>>(it, VIDEO_SOURCE_LIST_TYPE)
        }
        // Subtitles are taken as an object, not an array. The adapter registered for
        // SUBTITLE_LIST_TYPE turns that object into a list, which is then ordered by id.
        val subtitles = json.safeConsumeJsonObject("subtitles")?.let {
            context.deserialize<List<Subtitle>>(it, SUBTITLE_LIST_TYPE)?.sortedBy { s -> s.id }
        }
        val ageRestriction = json.safeConsumeJsonPrimitive("ageRestriction")?.asInt
        val isRecommendation = json.safeConsumeJsonPrimitive("isRecommendation")?.asBoolean ?: false
        // All properties not consumed above end up as extras
        val extras = context.deserialize<Map<String, *>>(json, Map::class.java)

        // Gson reads the leftover properties as a plain map with its default number handling, so
        // {"id":"a","foo":1} gives id "a" and extras {foo=1.0}.
        return ContentResource(
            id = id,
            contentType = contentType,
            position = position,
            duration = duration,
            title = title,
            subtitle = subtitle,
            contentOwner = contentOwner,
            vasLifecycleId = vasLifecycleId,
            adUrl = adUrl,
            sources = sources,
            poster = poster,
            thumbnail = thumbnail,
            thumbnails = thumbnails,
            subtitles = subtitles,
            ageRestriction = ageRestriction,
            isRecommendation = isRecommendation,
            extras = extras
        )
    }
}
