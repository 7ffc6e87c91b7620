/*
 * Holds a tracking base URL and client name, both null at first and settable only from inside the
 * class.
 */
package de.renmezo.oasisplayer.config.model

class Tracking {
    var baseUrl: String? = null
        private set
    var clientName: String? = null
        private set

    override fun toString(): String {
        return "Tracking{" +
                "baseUrl='" + baseUrl + '\''.toString() +
                ", clientName='" + clientName + '\''.toString() +
                '}'.toString()
    }
}
