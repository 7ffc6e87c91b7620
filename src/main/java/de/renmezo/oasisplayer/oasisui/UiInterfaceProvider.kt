/*
 * JS-to-native calls that deliver UI state as a JSON wrapper, and action and ad-action handlers as
 * raw JsValue.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper

interface UiInterfaceProvider: JsToNativeInterface {

    fun setState (state: JsonObjectWrapper)
    fun setActions (actions: JsValue)
    fun setAdActions (adActions: JsValue)

}
