/*
 * Holds the SDK version string that NielsenTracker reports as sdkVersion.
 */
package de.jalrovik.easytracking.nielsen

internal class SDKVersion {

    companion object {
        const val version = "8.0.0.0"
    }

}
