package de.jalrovik.easytracking.sensic

/**
 * Version of the Sensic SDK.
 */
internal class SDKVersion {

    companion object {
        /**
         * Reported to the base tracker as this tracker's SDK version, so it must match the bundled
         * Sensic SDK.
         */
        const val version = "1.12.12"
    }
}
