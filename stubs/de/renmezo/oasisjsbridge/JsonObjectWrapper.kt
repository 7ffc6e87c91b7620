// Stand-in for the maker's JS bridge library (see JsBridge): JSON values passed between Kotlin and
// JS, and the payload views on them. JSON numbers come out as Int (or Long when larger) when they
// have no fraction, else as Double.
package de.renmezo.oasisjsbridge

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class JsonObjectWrapper(val jsonString: String) {

    constructor(vararg pairs: Pair<String, Any?>) : this(pairs.toMap())

    constructor(map: Map<String, Any?>) : this(toJson(map).toString())

    constructor(list: List<Any?>) : this(toJson(list).toString())

    /** The value as JS source. */
    fun toJsString(): String = jsonString

    override fun toString() = jsonString

    companion object {
        /** JS `undefined`; left out where it is a map value. */
        @JvmField
        val Undefined = JsonObjectWrapper("undefined")

        internal fun toJson(value: Any?): Any? = when (value) {
            null -> JSONObject.NULL
            is JsonObjectWrapper -> JSONTokener(value.jsonString).nextValue()
            is Map<*, *> -> JSONObject().apply {
                value.forEach { (key, item) -> if (item !== Undefined) put(key.toString(), toJson(item)) }
            }
            is Iterable<*> -> JSONArray().apply { value.forEach { put(toJson(it)) } }
            is Array<*> -> toJson(value.asList())
            else -> JSONObject.wrap(value)
        }
    }
}

/** A JSON object or array read from a [JsonObjectWrapper]. */
sealed class Payload

class PayloadObject internal constructor(private val json: JSONObject) : Payload() {

    fun getString(key: String): String? = json.opt(key) as? String

    fun getInt(key: String): Int? = (json.opt(key) as? Number)?.toInt()

    fun getDouble(key: String): Double? = (json.opt(key) as? Number)?.toDouble()

    fun getBoolean(key: String): Boolean? = json.opt(key) as? Boolean

    fun getObject(key: String): PayloadObject? = (json.opt(key) as? JSONObject)?.let(::PayloadObject)

    fun setValue(key: String, value: Any?) {
        json.put(key, JsonObjectWrapper.toJson(value))
    }

    fun toJsonString(): String = json.toString()

    /** The entries with nested objects as maps and arrays as lists; JSON nulls are left out. */
    fun toMap(): Map<String, Any> = json.keys().asSequence()
        .mapNotNull { key -> plain(json.get(key))?.let { key to it } }
        .toMap()

    companion object {
        fun fromJsonString(json: String): PayloadObject? =
            try {
                PayloadObject(JSONObject(json))
            } catch (e: JSONException) {
                null
            }

        private fun plain(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> PayloadObject(value).toMap()
            is JSONArray -> (0 until value.length()).mapNotNull { plain(value.get(it)) }
            else -> value
        }
    }
}

class PayloadArray internal constructor(private val json: JSONArray) : Payload() {

    val count: Int get() = json.length()

    fun getObject(index: Int): PayloadObject? = (json.opt(index) as? JSONObject)?.let(::PayloadObject)
}

fun JsonObjectWrapper.toPayload(): Payload? =
    try {
        when (val value = JSONTokener(jsonString).nextValue()) {
            is JSONObject -> PayloadObject(value)
            is JSONArray -> PayloadArray(value)
            else -> null
        }
    } catch (e: JSONException) {
        null
    }

fun JsonObjectWrapper.toPayloadObject(): PayloadObject? = toPayload() as? PayloadObject

fun JsonObjectWrapper.toPayloadArray(): PayloadArray? = toPayload() as? PayloadArray
