/*
 * Declares a key-value store exposed to the script, with JSON-wrapped keys and values; getItem may
 * return null.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

interface LocalStorageWrapperInterface : JsToNativeInterface {
    fun getItem(keyName: JsonObjectWrapper): JsonObjectWrapper?
    fun setItem(keyName: JsonObjectWrapper, keyValue: JsonObjectWrapper)
    fun removeItem(keyName: JsonObjectWrapper)
    fun clear()
}
