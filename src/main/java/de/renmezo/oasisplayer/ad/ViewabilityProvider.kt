/*
 * Single-method interface that receives a named tracking event with its JSON payload.
 */
package de.renmezo.oasisplayer.ad

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

fun interface ViewabilityProvider : JsToNativeInterface {
    fun track(eventName: String, payload: JsonObjectWrapper)
}
