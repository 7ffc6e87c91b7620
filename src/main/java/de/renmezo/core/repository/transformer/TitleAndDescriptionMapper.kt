/*
 * Returns the map entry for key, "default" unless given, or an empty string when the map or entry
 * is missing.
 */
package de.renmezo.core.repository.transformer

internal object TitleAndDescriptionMapper {

    private const val KEY_TITLE_DEFAULT = "default"

    fun getDefault(shortDescriptions: Map<String, String>?, key: String = KEY_TITLE_DEFAULT): String =
            shortDescriptions?.get(key)
                    ?: ""
}
