/*
 * Sends each tracking event from the JS core to a configured HTTP gateway. Construction registers
 * this object with the JS bridge as its tracking interface. Each track call wraps the event with
 * the brand and posts it as JSON from a coroutine.
 */
package de.renmezo.oasisplayer.tracking.conviva

import android.content.Context
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.config.model.ConvivaConfiguration
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.tracking.coral.OasisCoreTrackingProvider
import de.renmezo.oasisplayer.utils.Lumber
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Conviva analytics: the JS core reports its playback session through this JS value, next to its
 * trackers, and each event is posted with the brand to the configured gateway (with none, nothing
 * is sent).
 */
class ConvivaTracker(context: Context, jsBridge: JsBridge, private val configuration: ConvivaConfiguration) : OasisCoreTrackingProvider {

    /**
     * Registration happens once, during construction. The returned JS value is wrapped in an
     * already completed deferred, so awaiting it never suspends.
     */
    val convivaJsValueDeferred: Deferred<JsValue> = CompletableDeferred(
        jsBridge.registerJsToNativeInterface(OasisCoreTrackingProvider::class, this)
    )

    override fun track(eventName: String, payload: JsonObjectWrapper) {
        // With no gateway URL configured, the event is dropped before any JSON is built.
        val gatewayUrl = configuration.gatewayUrl ?: return
        val event = JsonObjectWrapper("brand" to configuration.brand, "eventName" to eventName, "payload" to payload)
        // The blocking call runs on the IO dispatcher in GlobalScope, so track returns at once and
        // the send belongs to no lifecycle. Concurrent sends follow no fixed order.
        GlobalScope.launch(Dispatchers.IO) {
            val request = Request.Builder().url(gatewayUrl)
                .post(RequestBody.create(MediaType.get("application/json"), event.jsonString)).build()
            try {
                // The response is closed unread, whatever its HTTP status. Only exceptions thrown
                // by the call are logged; error status codes are not.
                NetworkClient.okHttpClient.newCall(request).execute().close()
            } catch (throwable: Throwable) {
                Lumber.d(throwable, "Conviva event send failed")
            }
        }
    }
}
