package de.jalrovik.easytracking

import org.json.JSONException

/**
 * Trackers receive all work as TrackerCommand values built with their own identifier.
 */
interface EasyTrackerInterface {
    /**
     * Immutable unique ID of this instance of [EasyTrackerInterface]
     */
    val identifier: String

    /**
     * Get the current SDK version.
     * In case of text base trackers use defined API-version
     *
     * @return String string representation of the SDK version.
     */
    val sdkVersion: String

    /**
     * Uses Kotlin's `Error` type, not EasyTrackerError; null means no callback is set.
     */
    var errorCallback: ((TrackerCommand, Error) -> Unit)?

    /**
     * Get whether or not the tracker be extra verbose. Whatever this means to
     * each tracker. Note: Be cautious, as it may print out sensitive
     * information.
     *
     * @return a boolean for - yes, be verbose, no, don't be verbose.
     */
    /**
     * Set whether or not the tracker should be extra verbose. Whatever this
     * means to each tracker.
     *
     * @param debugMode true or false
     */
    var isDebug: Boolean

    /**
     * Get whether or not this tracker will currently post data to an
     * endpoint.
     *
     * @return boolean whether or not it is enabled.
     */
    val isEnabled: Boolean

    /**
     * Ask the tracker to process an event. Each S4A tracker takes INSTRUCTION
     * POJO data
     *
     * @param command Instruction POJO
     */
    @Throws(JSONException::class)
    fun process(command: TrackerCommand)

    /**
     * Takes the token as given; each implementation decides what to do with it.
     */
    fun registerDevicePushToken(token: String)
}
