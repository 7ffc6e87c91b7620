/*
 * Command type strings that GoogleAnalyticsTracker dispatches on.
 */
package de.jalrovik.easytracking.googleanalytics

object GoogleAnalyticsCommandType {
    const val sendPageview = "sendPageview"
    const val sendEvent = "sendEvent"
}
