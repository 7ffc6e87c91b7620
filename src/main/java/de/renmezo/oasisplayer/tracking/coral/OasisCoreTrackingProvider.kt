package de.renmezo.oasisplayer.tracking.coral

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

/**
 * What the JS core calls with each tracking event.
 */
interface OasisCoreTrackingProvider : JsToNativeInterface {
    /**
     * Called from JS with the event's name and its payload object.
     */
    fun track(eventName: String, payload: JsonObjectWrapper)
}
