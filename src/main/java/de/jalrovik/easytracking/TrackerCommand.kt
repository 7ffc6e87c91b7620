/*
 * Wraps one tracking command from the JS bridge: provider and type select the tracker and action,
 * and data carries its arguments, which trackers read through requireData when a value is
 * mandatory or get when it is optional.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.PayloadObject

data class TrackerCommand(val provider : String, val type : String, val data : Map<String, Any> = mapOf()) {

    companion object {
        /**
         * Returns null when provider or type is absent, and a missing data object becomes an empty
         * map.
         */
        fun fromPayloadObject(payload: PayloadObject): TrackerCommand? {
            val provider = payload.getString("provider") ?: return null
            val type = payload.getString("type") ?: return null
            val data = payload.getObject("data")?.toMap() ?: mapOf()

            return TrackerCommand(provider, type, data)
        }
    }

    /**
     * Inline with reified V so the `is V` check works at runtime; an absent or null key throws
     * with lazyMessage, and a value of another type throws with the fixed message.
     */
    inline fun <reified V: Any> requireData(key: String, lazyMessage : () -> String = { "Invalid data for command `${this}` (reason: key `$key` not set or null)." }) : V {
        val value = data[key] ?: throw EasyTrackerError.CommandMissingData(this, key, lazyMessage())
        if (value !is V) {
            throw EasyTrackerError.CommandMissingData(this, key, "Invalid data for command `${this}` (reason: value of `$key` is `${V::class.java.name}` but `${value.javaClass.name}` was expected.")
        }

        return value as V
    }

    fun throwUnknown(): Nothing {
        throw EasyTrackerError.UnknownCommandType(this)
    }

    operator fun get(key: String) : Any? {
        return data[key]
    }
}
