package de.jalrovik.easytracking

/**
 * The data keys of the "enable" command.
 */
object EnableKeys {
    /**
     * These strings must match the keys that the enable command's data is sent with.
     */
    const val value = "value"
    const val config = "config"
}
