/*
 * Builds a NielsenWrapper from an enable config map and a debug flag.
 */
package de.jalrovik.easytracking.nielsen

internal interface NielsenFactory {
    fun getNielsen(
        appInfo: Map<String, String>,
        debug: Boolean
    ): NielsenWrapper
}
