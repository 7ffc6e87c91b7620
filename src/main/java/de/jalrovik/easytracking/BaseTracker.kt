/*
 * Shared base for trackers that handle TrackerCommands and own an optional SDKWrapper. process
 * validates enable commands in processEnableCommand and sends every other command type to the
 * subclass's processTrackerCommand. A valid enable with true builds a config map and calls
 * doEnable. A valid enable with false calls doDisable, which destroys and clears the wrapper.
 * isEnabled reads the current sdkWrapper and isDebug forwards to it, so the tracker's state
 * follows whatever the subclass assigns there.
 */
package de.jalrovik.easytracking

import org.json.JSONException

abstract class BaseTracker internal constructor(identifier: String, private val requiredEnableConfigValues: Set<String>) : EasyTrackerInterface {

    override val identifier: String = identifier
    override var errorCallback: ((TrackerCommand, Error) -> Unit)? = null
    override val sdkVersion: String = ""
    override var isDebug: Boolean = false
        set(value) {
            field = value
            sdkWrapper?.setDebug(value)
        }

    override val isEnabled: Boolean
        get() = sdkWrapper != null
    protected var sdkWrapper: SDKWrapper? = null

    @Throws(JSONException::class)
    override fun process(command: TrackerCommand) {
        when (command.type) {
            CommandType.enable -> {
                processEnableCommand(command)
            }
            else -> processTrackerCommand(command)
        }

    }

    @Throws(JSONException::class)
    private fun processEnableCommand(command: TrackerCommand) {
        // The value must be present and a Boolean. A missing or null entry and a wrong type both
        // throw CommandMissingData, so doEnable and doDisable are never reached with bad input.
        val enable = command.data[EnableKeys.value]
        if (enable == null) {
            throw EasyTrackerError.CommandMissingData(command, EnableKeys.value, "Invalid data for command `$command` (reason: key `${EnableKeys.value}` not set or null).")
        } else if (enable !is Boolean) {
            throw EasyTrackerError.CommandMissingData(command, EnableKeys.value, "Invalid data for command `$command` (reason: value of `${EnableKeys.value}` is `${Boolean::class.javaObjectType.name}` but `${enable::class.java.name}` was expected.")
        }

        when (enable) {
            true -> {
                val configData = command.data[EnableKeys.config]
                if (configData == null) {
                    throw EasyTrackerError.CommandMissingData(command, EnableKeys.config, "Invalid data for command `$command` (reason: key `${EnableKeys.config}` not set or null).")
                } else if (configData !is Map<*, *>) {
                    throw EasyTrackerError.CommandMissingData(command, EnableKeys.config, "Invalid data for command `$command` (reason: value of `${EnableKeys.config}` is `${Map::class.java.name}` but `${configData::class.java.name}` was expected.")
                }
                // Only keys listed in requiredEnableConfigValues are copied; extra entries are
                // dropped and a non-String value counts as missing. For example, with required
                // keys {a} and config {a: 1}, the cast gives null and the error names the path
                // ending in .a.
                val config = mutableMapOf<String, String>()
                requiredEnableConfigValues.forEach { key ->
                    val enableConfigValue = configData[key] as? String
                    if (enableConfigValue != null) {
                        config[key] = enableConfigValue
                    } else throw EasyTrackerError.CommandMissingData(command, "${EnableKeys.config}.$key", "Enable command did not contain a valid config `$configData` key `$key` is missing")
                }

                // enable with this config
                doEnable(command, config)
            }
            false -> {
                doDisable()
            }
        }
    }

    protected abstract fun processTrackerCommand(command: TrackerCommand)

    @Throws(JSONException::class)
    protected abstract fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>)

    open fun doDisable() {
        sdkWrapper?.destroy()
        sdkWrapper = null
    }

    override fun registerDevicePushToken(token: String) {
        // do nothing
    }

    fun log(lazyMessage: () -> String) {
        if (!isDebug) return
        println("EasyTracking: ($identifier): ${lazyMessage()}")
    }

    fun log(message: String) {
        if (!isDebug) return
        println("EasyTracking: ($identifier): $message")
    }
}
