/*
 * Forwards one stored JS value to the JS API as a tracking provider.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisjsbridge.JsValue

internal class OasisCoreClientAddTrackingProvider(private val jsValue: JsValue) {

    suspend operator fun invoke(api: OasisCoreJsApi) {
        api.addTrackingProvider(jsValue)
    }
}
