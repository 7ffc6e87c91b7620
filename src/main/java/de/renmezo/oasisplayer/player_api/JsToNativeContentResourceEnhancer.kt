/*
 * Bridges a JavaScript caller to a native enhancer: each invocation parses the JSON resource,
 * awaits the native enhancement on the IO dispatcher inside the given scope, and hands back the
 * re-serialized result as a Deferred.
 */
package de.renmezo.oasisplayer.player_api

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class JsToNativeContentResourceEnhancer(private val scope: CoroutineScope, private val nativeEnhancer: ContentResourceEnhancer) : (JsonObjectWrapper) -> Deferred<JsonObjectWrapper> {

    /**
     * The Deferred is tied to the given scope, so cancelling that scope also cancels any
     * enhancement still running.
     */
    override fun invoke(jsonContentResource: JsonObjectWrapper) = scope.async(Dispatchers.IO) {
        val nativeContentResource = ContentResource.fromJson(jsonContentResource.jsonString)
        val nativeEnhancedContentResource = nativeEnhancer.enhanceContentResource(nativeContentResource)
        JsonObjectWrapper(nativeEnhancedContentResource.toJsonString())
    }
}
