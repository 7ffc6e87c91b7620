/*
 * Calls from native code into JavaScript: registering handlers for named events and emitting
 * native player events, with a payload that defaults to Undefined.
 */
package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface

interface PlaybackJsApi : NativeToJsInterface {
	fun on(eventName: String, cb: (JsonObjectWrapper) -> Unit)
	fun emitNativePlayerEvent(name: String, payload: JsonObjectWrapper = JsonObjectWrapper.Undefined)
}
