/*
 * Turns generic TrackerCommands into SensicWrapper calls. The constructor hands BaseTracker the
 * identifier and the two required config keys. doEnable builds a wrapper through the factory and
 * stores it in the inherited sdkWrapper. processTrackerCommand reads it back through tracker,
 * dispatches on command.type and pulls typed arguments out of command.data with the require
 * helpers. Each helper throws CommandMissingData when its key is absent or holds the wrong type.
 */
package de.jalrovik.easytracking.sensic

import android.content.Context
import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.TrackerCommand

/**
 * A [BaseTracker] that implements the tracking functionality for Sensic.
 */
class SensicTracker(
        private val factory: SensicFactory
) : BaseTracker(trackerIdentifier, setOf(CONFIG_CONFIG_URL, CONFIG_MEDIA_ID)) {

    /**
     * Creates a new [SensicTracker] with the context as an Android [Context].
     * @param context the Android application context
     */
    constructor(context: Context) : this(SensicFactoryDefault(context))

    /**
     * Null before doEnable has stored a wrapper, and also when sdkWrapper holds something that is
     * not a SensicWrapper; either way processTrackerCommand then ignores commands.
     */
    private val tracker get() = sdkWrapper as? SensicWrapper

    /**
     * Reports the fixed SDKVersion constant, not a version queried from the agent.
     */
    override val sdkVersion = SDKVersion.version

    /**
     * If either key is missing, this returns without assigning sdkWrapper, so any wrapper stored
     * earlier stays in place.
     */
    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        // only initialize if configUrl and mediaId are available
        val configUrl = enableConfig[CONFIG_CONFIG_URL] ?: return
        val mediaId = enableConfig[CONFIG_MEDIA_ID] ?: return
        sdkWrapper = factory.getSensic(configUrl, mediaId, isDebug)
    }

    override fun processTrackerCommand(command: TrackerCommand) {
        // Commands that arrive before a wrapper exists are dropped silently instead of raising an
        // error.
        val sensic = tracker ?: return
        // Arguments are evaluated left to right, so the first missing or mistyped key throws
        // before the SDK is called. For example, a playStreamLive command without streamOffset
        // fails after contentId and streamStart have been read, and the agent receives nothing. An
        // unlisted type reaches throwUnknown.
        when(command.type) {
            SensicCommandType.updatePosition ->
                sensic.setPosition(requirePosition(command))
            // Custom params are optional here through getCustomParams, which yields null instead
            // of throwing. The two play commands require them.
            SensicCommandType.impression ->
                sensic.impression(requireContentId(command), getCustomParams(command))
            SensicCommandType.playStreamLive ->
                sensic.playStreamLive(requireContentId(command), requireStreamStart(command), requireStreamOffset(command),
                        requireStreamId(command), requireOptions(command), requireCustomParams(command))
            SensicCommandType.playStreamOnDemand ->
                sensic.playStreamOnDemand(requireContentId(command), requireStreamId(command),
                        requireOptions(command), requireCustomParams(command))
            SensicCommandType.updateVolume ->
                sensic.volume(requireVolume(command))
            SensicCommandType.updateScreen ->
                sensic.screen(requireScreen(command))
            SensicCommandType.stop ->
                sensic.stop()
            SensicCommandType.skip ->
                sensic.skip()
            else -> command.throwUnknown()
        }
    }

    /**
     * Accepts any Number and converts it with toInt, so 12.9 becomes 12 and a Long beyond the Int
     * range wraps. A missing key and a non-number both raise CommandMissingData, each with its own
     * message.
     */
    private fun requirePosition(command: TrackerCommand): Int {
        val content = command.data[POSITION_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, POSITION_KEY,
                        "Sensic command `${command.type}` does not contain a position")
        if (content !is Number) {
            throw EasyTrackerError.CommandMissingData(command, POSITION_KEY,
                    "Invalid data for command `$command` (reason: value of `$POSITION_KEY` is `${content.javaClass.name}` but `${Number::class.java.name}` was expected.")
        }
        return content.toInt()
    }

    /**
     * Checks only presence and String type, with no format check. The value goes to the agent
     * exactly as given.
     */
    private fun requireStreamStart(command: TrackerCommand): String {
        val content = command.data[STREAM_START_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, STREAM_START_KEY,
                        "Sensic command `${command.type}` does not contain a stream start")
        if (content !is String) {
            throw EasyTrackerError.CommandMissingData(command, STREAM_START_KEY,
                    "Invalid data for command `$command` (reason: value of `$STREAM_START_KEY` is `${content.javaClass.name}` but `${String::class.java.name}` was expected.")
        }
        return content
    }

    /**
     * Converts the same way as requirePosition, so a fractional offset such as 30.7 is truncated
     * to 30.
     */
    private fun requireStreamOffset(command: TrackerCommand): Int {
        val content = command.data[STREAM_OFFSET_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, STREAM_OFFSET_KEY,
                        "Sensic command `${command.type}` does not contain a stream offset")
        if (content !is Number) {
            throw EasyTrackerError.CommandMissingData(command, STREAM_OFFSET_KEY,
                    "Invalid data for command `$command` (reason: value of `$STREAM_OFFSET_KEY` is `${content.javaClass.name}` but `${Number::class.java.name}` was expected.")
        }
        return content.toInt()
    }

    /**
     * The volume must already be a String; a numeric value such as 0.5 is rejected rather than
     * converted.
     */
    private fun requireVolume(command: TrackerCommand): String {
        val content = command.data[VOLUME_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, VOLUME_KEY,
                        "Sensic command `${command.type}` does not contain a volume")
        if (content !is String) {
            throw EasyTrackerError.CommandMissingData(command, VOLUME_KEY,
                    "Invalid data for command `$command` (reason: value of `$VOLUME_KEY` is `${content.javaClass.name}` but `${String::class.java.name}` was expected.")
        }
        return content
    }

    /**
     * Same presence-and-type rule as requireVolume, so a numeric screen value is rejected.
     */
    private fun requireScreen(command: TrackerCommand): String {
        val content = command.data[SCREEN_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, SCREEN_KEY,
                        "Sensic command `${command.type}` does not contain a screen")
        if (content !is String) {
            throw EasyTrackerError.CommandMissingData(command, SCREEN_KEY,
                    "Invalid data for command `$command` (reason: value of `$SCREEN_KEY` is `${content.javaClass.name}` but `${String::class.java.name}` was expected.")
        }
        return content
    }

    /**
     * An empty String passes, because only presence and type are checked.
     */
    private fun requireContentId(command: TrackerCommand): String {
        val content = command.data[CONTENT_ID_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, CONTENT_ID_KEY,
                        "Sensic command `${command.type}` does not contain a content ID")
        if (content !is String) {
            throw EasyTrackerError.CommandMissingData(command, CONTENT_ID_KEY,
                    "Invalid data for command `$command` (reason: value of `$CONTENT_ID_KEY` is `${content.javaClass.name}` but `${String::class.java.name}` was expected.")
        }
        return content
    }

    private fun requireStreamId(command: TrackerCommand): String {
        val content = command.data[STREAM_ID_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, STREAM_ID_KEY,
                        "Sensic command `${command.type}` does not contain a stream ID")
        if (content !is String) {
            throw EasyTrackerError.CommandMissingData(command, STREAM_ID_KEY,
                    "Invalid data for command `$command` (reason: value of `$STREAM_ID_KEY` is `${content.javaClass.name}` but `${String::class.java.name}` was expected.")
        }
        return content
    }

    /**
     * The check sees only that the value is a Map. Generic types are erased, so the cast cannot
     * verify that keys and values are Strings, and entries are not inspected here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun requireOptions(command: TrackerCommand): Map<String, String> {
        val content = command.data[OPTIONS_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, OPTIONS_KEY,
                        "Sensic command `${command.type}` does not contain options")
        if (content !is Map<*, *>) {
            throw EasyTrackerError.CommandMissingData(command, OPTIONS_KEY,
                    "Invalid data for command `$command` (reason: value of `$OPTIONS_KEY` is `${content.javaClass.name}` but `${Map::class.java.name}` was expected.")
        }
        return content as Map<String, String>
    }

    /**
     * Same unchecked cast as requireOptions. Unlike getCustomParams, this throws when the key is
     * absent.
     */
    @Suppress("UNCHECKED_CAST")
    private fun requireCustomParams(command: TrackerCommand): Map<String, String> {
        val content = command.data[CUSTOM_PARAMS_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, CUSTOM_PARAMS_KEY,
                        "Sensic command `${command.type}` does not contain custom params")
        if (content !is Map<*, *>) {
            throw EasyTrackerError.CommandMissingData(command, CUSTOM_PARAMS_KEY,
                    "Invalid data for command `$command` (reason: value of `$CUSTOM_PARAMS_KEY` is `${content.javaClass.name}` but `${Map::class.java.name}` was expected.")
        }
        return content as Map<String, String>
    }

    /**
     * Returns null when the value is absent or not a Map, so impression still fires without
     * params. As with the cast above, the entries are not checked.
     */
    private fun getCustomParams(command: TrackerCommand): Map<String, String>? {
        return command[CUSTOM_PARAMS_KEY] as? Map<String, String>
    }

    /**
     * CONFIG_CONFIG_URL and CONFIG_MEDIA_ID form the required config set passed to BaseTracker and
     * are the keys doEnable reads.
     */
    companion object {

        /**
         * Unique identifier for this tracker.
         */
        const val trackerIdentifier = "sensic"

        /**
         * `String`: Url to the remote config for the Sensic SDK.
         */
        const val CONFIG_CONFIG_URL = "configUrl"
        /**
         * `String`: Media ID of this app as configured with Sensic.
         */
        const val CONFIG_MEDIA_ID = "mediaId"

        const val EVENT_TYPE_KEY = "eventName"
        /**
         * Keys into TrackerCommand.data. Position and stream offset expect a Number, the stream
         * start, volume, screen, content ID and stream ID expect a String, and custom params and
         * options expect a Map.
         */
        const val POSITION_KEY = "position"
        const val STREAM_START_KEY = "streamStart"
        const val STREAM_OFFSET_KEY = "streamOffset"
        const val VOLUME_KEY = "volume"
        const val SCREEN_KEY ="screen"
        const val CONTENT_ID_KEY = "contentId"
        const val STREAM_ID_KEY = "streamId"
        const val CUSTOM_PARAMS_KEY = "customParams"
        const val OPTIONS_KEY = "options"

    }
}
