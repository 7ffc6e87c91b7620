/*
 * Command type strings that INFOnlineTracker routes to view or video tracking.
 */
package de.jalrovik.easytracking.infonline

object INFOnlineCommandType {
    const val trackViewEvent = "trackViewEvent"
    const val trackVideoEvent = "trackVideoEvent"
}
