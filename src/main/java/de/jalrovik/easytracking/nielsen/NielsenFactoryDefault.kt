/*
 * Default factory: it holds a Context and builds a real Nielsen instance, copying the config map
 * into a new JSONObject that serves as its app info.
 */
package de.jalrovik.easytracking.nielsen

import android.content.Context

import org.json.JSONObject

internal class NielsenFactoryDefault(private val context: Context) : NielsenFactory {
    override fun getNielsen(appInfo: Map<String, String>, debug: Boolean): NielsenWrapper =
        Nielsen(
            context = context,
            appInfo = JSONObject(appInfo),
            debug = debug
        )
}
