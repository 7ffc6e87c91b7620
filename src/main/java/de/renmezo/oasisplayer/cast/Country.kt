/*
 * Supported countries, each carrying a two-letter lowercase code.
 */
package de.renmezo.oasisplayer.cast

enum class Country(val countryCode: String) {
    GERMANY("de"),
    AUSTRIA("at"),
    SWITZERLAND("ch")
}
