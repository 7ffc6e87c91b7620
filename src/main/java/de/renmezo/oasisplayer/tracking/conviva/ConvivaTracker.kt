package de.renmezo.oasisplayer.tracking.conviva

import android.content.Context
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.config.model.ConvivaConfiguration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Conviva analytics runs in the JS core: this hands the core its configuration as a JS value.
 */
class ConvivaTracker(context: Context, jsBridge: JsBridge, configuration: ConvivaConfiguration) {

    val convivaJsValueDeferred: Deferred<JsValue> = CompletableDeferred(
        JsValue(jsBridge, "(${JsonObjectWrapper("brand" to configuration.brand, "gatewayUrl" to configuration.gatewayUrl).toJsString()})")
    )
}
