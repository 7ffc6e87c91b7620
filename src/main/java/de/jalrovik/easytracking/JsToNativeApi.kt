/*
 * Declares the callbacks the script makes into native code: processing a batch of commands and
 * emitting named events.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

interface JsToNativeApi: JsToNativeInterface {
    fun processCommands(commands: JsonObjectWrapper)
    fun emit(eventName: String, payload: JsonObjectWrapper?)
}
