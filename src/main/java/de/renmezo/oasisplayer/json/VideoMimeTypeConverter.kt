/*
 * Lets Gson read and write VideoMimeType fields through their string value instead of the enum
 * constant's name.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.player_api.VideoMimeType
import java.lang.reflect.Type

/**
 * Gson adapter that writes a MIME type as its string value, e.g. "application/x-mpegURL", and
 * reads it back regardless of case.
 */
internal class VideoMimeTypeConverter : JsonSerializer<VideoMimeType>,
    JsonDeserializer<VideoMimeType> {

    /**
     * Writes the value string, not the constant name.
     */
    override fun serialize(mimeType: VideoMimeType, type: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(mimeType.value)

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): VideoMimeType {
        // A non-string primitive is read as its text and then matches no type.
        val value = json.asString
        // Matching ignores case, so "APPLICATION/X-MPEGURL" finds the same type as the lower-case
        // form. An unknown value throws JsonParseException, which fails the whole parse.
        return VideoMimeType.values().firstOrNull { it.value.equals(value, ignoreCase = true) }
            ?: throw JsonParseException("Unknown mime type `$value`")
    }
}
