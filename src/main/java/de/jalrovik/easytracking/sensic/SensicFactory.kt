package de.jalrovik.easytracking.sensic

/**
 * A factory that creates [SensicWrapper]s that wraps the SDK functionality.
 * Hides the creation of the [Sensic] from [SensicTracker].
 */
interface SensicFactory {

    /**
     * Creates a new [SensicWrapper] for the given [configUrl] and aligned [mediaId].
     */
    fun getSensic(configUrl: String, mediaId: String, debug: Boolean): SensicWrapper

}
