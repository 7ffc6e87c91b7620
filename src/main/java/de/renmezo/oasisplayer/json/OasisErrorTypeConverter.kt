/*
 * Converts OasisError values to and from Gson JSON objects with type, message and optional code
 * fields. When reading, the type string picks the class: the youth-protection type gives a
 * YouthProtectionError that also reads an age from a nested payload object, and every other type
 * gives a plain OasisError.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.error.YouthProtectionError
import java.lang.reflect.Type

internal class OasisErrorTypeConverter : JsonSerializer<OasisError>,
    JsonDeserializer<OasisError> {

    override fun serialize(error: OasisError, type: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply {
            // The type is written as its jsName, the same string that fromJsName reads back in
            // deserialize.
            addProperty("type", error.type.jsName)
            addProperty("message", error.message)

            // When the code is null, the key is left out entirely rather than written as null.
            error.code?.let {
                addProperty("code", it)
            }
        }
    }

    override fun deserialize(json: JsonElement, type: Type,
                             context: JsonDeserializationContext): OasisError {
        if (json is JsonObject) {
            // A missing type key yields null here, and UNKNOWN is passed as the fallback.
            val errorType = OasisErrorType.fromJsName(json.getAsJsonPrimitive("type")?.asString,
                    OasisErrorType.UNKNOWN)

            return if (errorType == OasisErrorType.CONTENT_YOUTH_PROTECTED) {
                // Age, code and message are each nullable, so an absent payload object or key
                // leaves that argument null instead of throwing.
                YouthProtectionError(
                    json.getAsJsonObject("payload")?.getAsJsonPrimitive("age")?.asInt,
                    json.getAsJsonPrimitive("code")?.asInt,
                    json.getAsJsonPrimitive("message")?.asString)
            } else {
                OasisError(
                    errorType,
                    json.getAsJsonPrimitive("code")?.asInt,
                    json.getAsJsonPrimitive("message")?.asString)
            }
        } else {
            // Arrays, primitives and JSON null are all rejected here.
            throw JsonParseException("OasisError JSON must be an object")
        }
    }
}
