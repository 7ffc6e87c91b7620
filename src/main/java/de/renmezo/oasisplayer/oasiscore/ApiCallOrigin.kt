package de.renmezo.oasisplayer.oasiscore

/**
 * Who asked for a volume, mute or subtitle change; the origin string travels with the change to
 * the JS core.
 */
enum class ApiCallOrigin(val origin: String) {
    /**
     * API is the origin used when the JS core passes none.
     */
    API("api"),
    USER("user")
}
