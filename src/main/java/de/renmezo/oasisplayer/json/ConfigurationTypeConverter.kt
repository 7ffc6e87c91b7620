/*
 * Converts Configuration to and from a JSON object for the shared GSON instance. serialize always
 * writes id and tracking, and writes each optional section only when it is non-null. deserialize
 * reads id and tracking in place, then removes each optional section from the input object as it
 * reads it, so the caller's object is changed. The source fetcher section is never modelled: it
 * travels as raw JSON text in both directions.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.config.model.ConvivaConfiguration
import de.renmezo.oasisplayer.config.model.OpenMeasurementConfiguration
import de.renmezo.oasisplayer.config.model.Tracking
import java.lang.reflect.Type

internal class ConfigurationTypeConverter : JsonSerializer<Configuration>, JsonDeserializer<Configuration> {
    override fun serialize(
        src: Configuration,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = JsonObject().apply {
        addProperty("id", src.id)
        add("tracking", context.serialize(src.tracking))

        src.convivaConfiguration?.let {
            add("convivajs", context.serialize(it))
        }
        src.openMeasurementConfiguration?.let {
            add("omsdkTracking", context.serialize(it))
        }
        // The source fetcher configuration is raw JSON text, written back as the JSON it holds.
        src.sourceFetcherConfiguration?.let {
            add("source-fetcher", JsonParser.parseString(it))
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Configuration {
        // Only an object can hold named sections, so arrays, primitives and JSON null are rejected
        // here.
        if (json !is JsonObject) {
            throw JsonParseException("Configuration must be an object.")
        }

        val id = json.getAsJsonPrimitive("id").asString
        val tracking = context.deserialize<Tracking>(json.getAsJsonObject("tracking"), Tracking::class.java)
        // A convivajs value that is present but not an object is still removed, and it yields null
        // rather than an error.
        val convivaConfiguration = json.safeConsumeJsonObject("convivajs")?.let {
            context.deserialize<ConvivaConfiguration>(it, ConvivaConfiguration::class.java)
        }
        val openMeasurementConfiguration = json.safeConsumeJsonObject("omsdkTracking")?.let {
            context.deserialize<OpenMeasurementConfiguration>(it, OpenMeasurementConfiguration::class.java)
        }
        // The source fetcher configuration is kept as its raw JSON text
        val sourceFetcherConfiguration = json.remove("source-fetcher")?.toString()
        // The source fetcher text is not limited to objects: any JSON kind is kept, and for
        // example {"a":1} becomes the text {"a":1}, which serialize parses back into the same
        // object.
        return Configuration(
            id = id,
            tracking = tracking,
            sourceFetcherConfiguration = sourceFetcherConfiguration,
            openMeasurementConfiguration = openMeasurementConfiguration,
            convivaConfiguration = convivaConfiguration
        )
    }
}
