package de.renmezo.oasisplayer.player

/**
 * Representing a subtitle
 * @property label The subtitle label (optional)
 * @property language The subtitle language (optional)
 */
data class Subtitle(val label: String? = null, val language: String? = null) {
    /**
     * The subtitle id to uniquely identify it.
     * This value is the label if available. If not we use the language value
     */
    val id: String?
        get() = label ?: language
}
