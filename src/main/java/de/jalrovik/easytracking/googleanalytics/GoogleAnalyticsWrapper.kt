/*
 * The calls GoogleAnalyticsTracker makes on the Google Analytics SDK, so an implementation other
 * than GoogleAnalyticsSDK can be used in its place.
 */
package de.jalrovik.easytracking.googleanalytics

import de.jalrovik.easytracking.SDKWrapper

interface GoogleAnalyticsWrapper: SDKWrapper {
    fun screenView(screenName: String, customDimensions: Map<Int, String>?)
    fun event(category: String, action: String, label: String?, customDimensions: Map<Int, String>?,
              customMetrics: Map<Int, Float>?, screenName: String?)

}
