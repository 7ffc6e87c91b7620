package de.jalrovik.easytracking

/**
 * Wrapper for Trackers with Native SDK
 */
interface SDKWrapper {
    /**
     * Default no-op so wrappers override only what they need.
     */
    fun destroy() {}

    /**
     * Enable/Disable debug mode
     */
    fun setDebug(debug: Boolean) {}
}
