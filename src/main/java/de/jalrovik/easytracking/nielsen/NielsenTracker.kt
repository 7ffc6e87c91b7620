/*
 * Drives a NielsenWrapper from generic tracker commands. Enabling first disables, then asks the
 * factory for a wrapper built from the enable config and the current debug flag, and stores it in
 * the shared sdkWrapper. Each later command is dispatched by its type string to a wrapper call.
 * The info and position payloads are pulled from the command's data and checked for presence and
 * type.
 */
package de.jalrovik.easytracking.nielsen

import android.content.Context

import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.TrackerCommand

import org.json.JSONObject

internal class NielsenTracker(private val factory: NielsenFactory) :
    BaseTracker(
    trackerIdentifier,
    requiredEnableConfigValues = REQUIRED_ENABLE_CONFIG
) {

    /**
     * Uses the default factory, which builds instances backed by AppSdk.
     */
    internal constructor(context: Context) : this(NielsenFactoryDefault(context))

    private fun getTracker(): NielsenWrapper? {
        // Null when nothing is enabled or when sdkWrapper holds another wrapper type.
        return sdkWrapper as? NielsenWrapper
    }

    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        // Debug is read only here, and Nielsen.setDebug does nothing, so a later debug change
        // takes effect only on the next enable.
        doDisable()
        sdkWrapper = factory.getNielsen(enableConfig, isDebug)
    }

    override fun processTrackerCommand(command: TrackerCommand) {
        // Without a wrapper, every command, unknown types included, is dropped silently;
        // throwUnknown is reached only while enabled.
        getTracker()?.run {
            when (command.type) {
                NielsenCommandType.play -> {
                    play(command.getJSONObjectInfoPayload())
                }
                NielsenCommandType.stop -> {
                    stop()
                }
                NielsenCommandType.end -> {
                    end()
                }
                NielsenCommandType.playHead -> {
                    playHead(command.getPosition())
                }
                NielsenCommandType.loadMetaData -> {
                    loadMetaData(command.getJSONObjectInfoPayload())
                }
                else -> {
                    command.throwUnknown()
                }
            }
        }
    }

    /**
     * A missing info key throws one CommandMissingData and a non-map value another; a map such as
     * mapOf("type" to "content") becomes the JSONObject {"type":"content"}.
     */
    private fun TrackerCommand.getJSONObjectInfoPayload(): JSONObject =
        data[EVENT_INFO_KEY]
            ?.let { it as? Map<*, *>
                ?: throw EasyTrackerError.CommandMissingData(
                    command = this,
                    key = EVENT_INFO_KEY,
                    message = "Invalid data for command `$this` (reason: value of `$EVENT_INFO_KEY` is `${Map::class.java.name}` but `${it::class.java.name}` was expected."
                )
            } // otherwise throw incorrect type exception
            ?.let {JSONObject(it)}
            ?: throw EasyTrackerError.CommandMissingData(
                command = this,
                key = EVENT_INFO_KEY,
                message = "Nielsen command `$type` does not contain an eventInfo"
            ) // if null then throw missing data exception

    /**
     * Only an Int is accepted, so a Long or Double value fails the cast and throws; an Int of 42
     * becomes 42L.
     */
    private fun TrackerCommand.getPosition(): Long =
        data[POSITION_KEY]
            ?.let { it as? Int
                ?: throw EasyTrackerError.CommandMissingData(
                    command = this,
                    key = POSITION_KEY,
                    message = "Invalid data for command `$this` (reason: value of `$POSITION_KEY` is `${Integer::class.java.name}` but `${it::class.java.name}` was expected."
                )
            } // otherwise throw incorrect type exception
            ?.toLong()
            ?: throw EasyTrackerError.CommandMissingData(
                command = this,
                key = POSITION_KEY,
                message = "Nielsen command `$type` does not contain a $POSITION_KEY"
            ) // if null then throw missing data exception

    /**
     * Fixed string taken from SDKVersion, not read from AppSdk at runtime.
     */
    override val sdkVersion: String = SDKVersion.version

    companion object {
        const val trackerIdentifier = "nielsen"

        /**
         * Keys handed to BaseTracker as required; the whole enable map, these keys included,
         * becomes AppSdk's app info.
         */
        val REQUIRED_ENABLE_CONFIG = setOf(
            CONFIG_APP_ID_KEY,
            CONFIG_SFCODE_KEY,
            CONFIG_APP_VERSION_KEY,
            CONFIG_APP_NAME_KEY,
            CONFIG_CLIENT_ID_KEY
        )

        const val EVENT_INFO_KEY = "info"
        const val POSITION_KEY = "position"

        const val CONFIG_APP_ID_KEY = "appid"
        const val CONFIG_SFCODE_KEY = "sfcode"
        const val CONFIG_APP_VERSION_KEY = "appversion"
        const val CONFIG_APP_NAME_KEY = "appname"
        const val CONFIG_CLIENT_ID_KEY = "clientid"
    }

}
