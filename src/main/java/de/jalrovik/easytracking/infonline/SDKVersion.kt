/*
 * Holds the version string that INFOnlineTracker reports as sdkVersion.
 */
package de.jalrovik.easytracking.infonline

internal class SDKVersion {
    companion object {
        const val version = "2.2.1"
    }
}
