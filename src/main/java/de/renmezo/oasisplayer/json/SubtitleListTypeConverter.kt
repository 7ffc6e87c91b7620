/*
 * Stores a list of Subtitle values as one JSON object keyed by subtitle id, each value holding
 * label and language, and reads such an object back into a list in key order. A JsonParseException
 * is thrown if the top-level value or any entry is not an object.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.player.Subtitle
import java.lang.reflect.Type

internal class SubtitleListTypeConverter : JsonSerializer<List<Subtitle>>, JsonDeserializer<List<Subtitle>> {

    override fun serialize(subtitleList: List<Subtitle>, typeOfT: Type, context: JsonSerializationContext): JsonElement {
        val o = JsonObject()

        for(subtitle in subtitleList) {
            val subtitleProperties = JsonObject()
            subtitleProperties.addProperty("label", subtitle.label)
            subtitleProperties.addProperty("language", subtitle.language)

            // JsonObject.add replaces an existing key, so subtitles sharing an id keep only the
            // later one: ids a, b, a produce two keys.
            o.add(subtitle.id, subtitleProperties)
        }

        return o
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<Subtitle> {
        if (json is JsonObject) {
            // The keys only select entries: each Subtitle is built from language and label alone,
            // and the key is not passed to the constructor.
            return json.keySet().map {
                val subtitle = json[it]

                if (subtitle is JsonObject) {
                    val language = subtitle.safeConsumeJsonPrimitive("language")?.asString
                    val label = subtitle.safeConsumeJsonPrimitive("label")?.asString

                    Subtitle(label, language)
                } else {
                    throw JsonParseException("Subtitle must be an object.")
                }
            }
        } else {
            throw JsonParseException("Subtitle must be an object.")
        }
    }
}
