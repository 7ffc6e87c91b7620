/*
 * Holds the version string the survey tracker reports as its sdkVersion.
 */
package de.jalrovik.easytrackinginfonlinesurvey

class SDKVersion {
    companion object {
        const val version = "3.0.1"
    }
}
