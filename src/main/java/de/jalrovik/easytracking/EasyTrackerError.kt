/*
 * Defines a closed family of unchecked exceptions for tracker failures; every subclass passes a
 * message and optional cause up to RuntimeException, and some keep the offending command, key,
 * identifier or bridge error as fields for handlers to read.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.JsBridgeError

sealed class EasyTrackerError private constructor(
    message: String? = null,
    cause: Throwable? = null
) : RuntimeException(message, cause) {
    class InvalidJS(message: String? = null, cause: Throwable? = null) :
        EasyTrackerError(message = message ?: "Invalid JS", cause = cause)

    class UnknownException(cause: Throwable) :
        EasyTrackerError(message = "Unknown exception", cause = cause)

    /**
     * The message stays null here, because the two-argument RuntimeException constructor does not
     * build one from the cause; handlers read the bridge error through the field instead.
     */
    class JSBridgeError(val jsBridgeError: JsBridgeError) :
        EasyTrackerError(cause = jsBridgeError)

    class EventListenerException(cause: Throwable) :
        EasyTrackerError(message = "Event listener threw an exception on invocation", cause = cause)

    class UnknownCommandType(val command: TrackerCommand) :
        EasyTrackerError(message = "Command `$command` unknown.")

    class CommandMissingData(
        val command: TrackerCommand,
        val key: String,
        message: String,
        cause: Throwable? = null
    ) : EasyTrackerError(message, cause)

    class TrackerError(val identifier: String, cause: Throwable) : EasyTrackerError(
        message = "Tracker `$identifier` error",
        cause = cause
    )

    class GeneralError(message: String) : EasyTrackerError(message = message, cause = null)
}
