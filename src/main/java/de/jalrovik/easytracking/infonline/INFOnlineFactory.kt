/*
 * Builds the wrapper that INFOnlineTracker stores from a session type, offer id and debug flag.
 */
package de.jalrovik.easytracking.infonline

internal interface INFOnlineFactory {
    fun getINFOnline(type: INFOnlineType, offerId: String, debug: Boolean): INFOnlineWrapper
}
