/*
 * The version string that GoogleAnalyticsTracker reports as its sdkVersion.
 */
package de.jalrovik.easytracking.googleanalytics

class SDKVersion {
    companion object {
        const val version = "3.0.0"
    }
}
