/*
 * Each factory captures its arguments and returns a suspend lambda, and nothing runs until
 * OasisCoreClient invokes that lambda. Most lambdas take the JS API and build a fresh helper from
 * this file's family at invocation time, so no helper state carries over between runs. Some call
 * an OasisCoreJsApi method directly instead. destroyBlock and resetJsApiBlock take no JS API.
 * resetJsApiBlock runs with a CoroutineScope receiver and yields a new API.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.player_api.ContentResource
import kotlinx.coroutines.CoroutineScope

/** An event payload as the client's listeners get it. */
typealias AnyMap = Map<String, Any>

/*
 * The steps that OasisCoreClient runs on the JS API, each over the piece in its own file.
 */

internal fun addTrackingProviderBlock(trackingProviderId: JsValue): suspend (OasisCoreJsApi) -> Unit =
    { OasisCoreClientAddTrackingProvider(trackingProviderId)(it) }

/**
 * A new helper is built on every invocation.
 */
internal fun loadUserSettingsBlock(): suspend (OasisCoreJsApi) -> Unit = { OasisCoreClientLoadUserSettings()(it) }

internal fun addContentJsonBlock(contentResources: List<JsonObjectWrapper>): suspend (OasisCoreJsApi) -> Unit =
    { OasisCoreClientAddContentJson(contentResources)(it) }

/**
 * Calls the JS API directly, with no helper.
 */
internal fun setRecommendationsBlock(contentResources: List<ContentResource>): suspend (OasisCoreJsApi) -> Unit =
    { it.setRecommendationsFrom(contentResources) }

/**
 * The value goes to seekToTimestamp unchanged.
 */
internal fun seekToBlock(secondsOrTimestamp: Double): suspend (OasisCoreJsApi) -> Unit = { it.seekToTimestamp(secondsOrTimestamp) }

internal fun muteBlock(): suspend (OasisCoreJsApi) -> Unit = { OasisCoreClientMute()(it) }

/**
 * Calls the JS API directly, with no helper.
 */
internal fun unmuteBlock(): suspend (OasisCoreJsApi) -> Unit = { it.unmuteNow() }

/**
 * The cast checks only that the payload is a Map, not its key or value types, hence the
 * suppression. A payload that is not a map reaches the handler as an empty map.
 */
@Suppress("UNCHECKED_CAST")
internal fun registerEventListenerBlock(event: OasisCoreEvent, handler: (AnyMap) -> Unit): suspend (OasisCoreJsApi) -> Unit =
    { OasisCoreClientRegisterEventListener(event) { data -> handler(data as? AnyMap ?: emptyMap()) }(it) }

/**
 * Works on the client rather than on a JS API, and abortReason may be null.
 */
internal fun destroyBlock(client: OasisCoreClient, abortReason: String?): suspend () -> Unit =
    { OasisCoreClientDestroy(client, abortReason)() }

/**
 * The returned API is what createJsApiOrLog produces for the client.
 */
internal fun resetJsApiBlock(client: OasisCoreClient): suspend CoroutineScope.() -> OasisCoreJsApi = { client.createJsApiOrLog() }

/**
 * Unlike the other factories, this builds the handler at once, when it is called, rather than on
 * each invocation.
 */
internal fun createJsApiEventHandler(event: OasisCoreEvent, client: OasisCoreClient, jsApi: OasisCoreJsApi): (JsonObjectWrapper?) -> Unit =
    OasisCoreClientCreateJsApiLambda(event, client, jsApi)
