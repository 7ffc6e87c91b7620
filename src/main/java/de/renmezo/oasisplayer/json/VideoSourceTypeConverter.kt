/*
 * Converts a VideoSource to a flat JSON object with url, mimetype, an optional drm and each extra
 * as its own top-level key. Reading removes the known keys and treats whatever remains as extras.
 * Mime type and drm go through the Gson context, so any adapters registered for those types are
 * used.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.player_api.VideoMimeType
import de.renmezo.oasisplayer.player_api.VideoSource
import de.renmezo.oasisplayer.player_api.VideoSourceDrm
import java.lang.reflect.Type

internal class VideoSourceTypeConverter : JsonSerializer<VideoSource>, JsonDeserializer<VideoSource> {

    override fun serialize(src: VideoSource, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val o = JsonObject()
        o.addProperty("url", src.url)
        o.add("mimetype", context.serialize(src.mimeType))

        // Drm is left out when null, and when reading, an absent drm key gives a null drm.
        src.drm?.let {
            o.add("drm", context.serialize(it))
        }

        // Extras are flattened into the top-level object
        if (src.extras.isNotEmpty()) {
            var gson = context.serialize(src.extras)

            gson.asJsonObject.keySet().map {
                // Extras are added after url, mimetype and drm, so an extra with one of those
                // names replaces that field in the output.
                o.add(it, gson.asJsonObject[it])
            }
        }

        return o
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): VideoSource {
        if (json is JsonObject) {
            // Known keys are removed so that only the extras remain in the object
            val url = json.remove("url").asJsonPrimitive.asString
            val mimetype = context.deserialize<VideoMimeType>(json.remove("mimetype"), VideoMimeType::class.java)
            val drm = context.deserialize<VideoSourceDrm?>(json.remove("drm"), VideoSourceDrm::class.java)
            // Every key not removed above becomes an extra, so an object with only url, mimetype
            // and drm gives an empty map.
            val extras: Map<String, Any?> = context.deserialize(json, Map::class.java)

            return VideoSource(url, mimetype, drm, extras)
        } else {
            throw JsonParseException("VideoSource must be an object.")
        }
    }
}
