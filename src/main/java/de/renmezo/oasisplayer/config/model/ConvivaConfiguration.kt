/*
 * Holds a Conviva brand plus an optional gateway URL, null by default.
 */
package de.renmezo.oasisplayer.config.model

data class ConvivaConfiguration(var brand: String, var gatewayUrl: String? = null)
