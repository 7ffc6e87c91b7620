package de.renmezo.oasisplayer.ad

/**
 * Where an ad roll plays relative to the content.
 */
enum class AdRollType {
    /**
     * Payload roll names are matched against these names regardless of case, so renaming one
     * changes parsing.
     */
    Preroll,
    Midroll,
    Postroll
}
