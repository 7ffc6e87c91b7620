/*
 * Adds convenience overloads that turn a command name and its parameters into a TrackerCommand
 * tagged with the receiving tracker's own identifier, and builds enable and disable on top of
 * them.
 */
@file:JvmName("EasyTrackerInterfaceKt")

package de.jalrovik.easytracking

import org.json.JSONException

@Throws(JSONException::class)
fun EasyTrackerInterface.process(command: String, vararg params: Pair<String, Any>) {
    process(TrackerCommand(identifier, command, params.toMap()))
}

@Throws(JSONException::class)
fun EasyTrackerInterface.process(command: String, params: Map<String, Any>) {
    process(TrackerCommand(identifier, command, params))
}

@Throws(JSONException::class)
fun EasyTrackerInterface.enable(vararg config: Pair<String, String>) {
    enable(config.toMap())
}

@Throws(JSONException::class)
fun EasyTrackerInterface.enable(config: Map<String, String?>) {
    process(
        command = CommandType.enable,
        EnableKeys.value to true,
        EnableKeys.config to config
    )
}

@Throws(JSONException::class)
fun EasyTrackerInterface.disable() {
    // Disabling reuses the enable command type and differs only by sending value false with no
    // config.
    process(
        command = CommandType.enable,
        EnableKeys.value to false
    )
}
