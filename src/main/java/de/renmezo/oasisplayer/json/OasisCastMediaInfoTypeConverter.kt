/*
 * Writes OasisCastMediaInfo as a JSON object tagged with a "type" name and reads it back by that
 * tag. The two singleton cases carry only the tag, while Playback keeps its own fields plus the
 * tag.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo.NoPlayback
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo.NotAvailable
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo.Playback
import java.lang.reflect.Type

internal class OasisCastMediaInfoTypeConverter : JsonSerializer<OasisCastMediaInfo>, JsonDeserializer<OasisCastMediaInfo> {
    /**
     * Playback is serialized with Playback::class.java, which this converter, registered for
     * OasisCastMediaInfo only, does not handle. GSON has no adapter for Playback itself, so Gson's
     * default handling writes the fields without recursing here, and the tag is then added on top.
     */
    override fun serialize(src: OasisCastMediaInfo, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        when (src) {
            NotAvailable -> JsonObject().apply {
                addProperty("type", "NotAvailable")
            }

            NoPlayback -> JsonObject().apply {
                addProperty("type", "NoPlayback")
            }

            is Playback -> context.serialize(src, Playback::class.java).asJsonObject.apply {
                addProperty("type", "Playback")
            }
        }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): OasisCastMediaInfo {
        // Anything other than an object, JSON null included, maps to NotAvailable, as does an
        // unknown tag such as "Other".
        if (!json.isJsonObject) return NotAvailable

        return when (json.asJsonObject.getAsJsonPrimitive("type").asString) {
            "Playback" -> context.deserialize<Playback>(json, Playback::class.java)
            "NoPlayback" -> NoPlayback
            else -> OasisCastMediaInfo.NotAvailable
        }
    }
}
