/*
 * Holds internal helpers for the tracker runtime: a default error handler that logs, wrappers that
 * hand maps and lists to the JS bridge, map merging that skips nulls, per-tracker enable payloads
 * and loading of bundled scripts.
 */
@file:JvmName("EasyTrackerKt")

package de.jalrovik.easytracking

import android.content.Context
import android.util.Log
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import java.io.IOException

internal val AT_CONSENT: Any? = null

internal val DEFAULT_ERROR_CALLBACK: (EasyTrackerError) -> Unit = { error ->
    Log.e("EasyTracker", "Error received", error)
}

internal fun Map<String, Any?>.wrap(): JsonObjectWrapper = JsonObjectWrapper(this)

internal fun List<Any>.wrap(): JsonObjectWrapper = JsonObjectWrapper(this)

/**
 * Mutates and returns the receiver, and a null value never removes a key: merging {a=null, b=2}
 * into {a=1} gives {a=1, b=2}.
 */
internal fun MutableMap<String, Any>.merge(params: Map<String, Any?>?): MutableMap<String, Any> {
    params?.forEach { (key, value) ->
        if (value != null) {
            this[key] = value
        }
    }
    return this
}

internal fun getEnableDisablePayload(enable: Boolean, trackers: List<EasyTrackerInterface>): Map<String, Any?> =
    trackers.map { it.identifier to enable }.toMap()

@Throws(IOException::class)
internal fun loadLocalJs(context: Context, fileName: String): String =
    context.resources.assets.open("js/$fileName").bufferedReader().use { it.readText() }
