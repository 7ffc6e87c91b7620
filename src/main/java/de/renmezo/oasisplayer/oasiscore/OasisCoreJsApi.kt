/*
 * Declares the Kotlin view of the JS core object, which createJsApi maps onto the evaluated JS
 * value; OasisCoreClient calls these methods only after the API is ready.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface

import kotlinx.coroutines.Deferred

internal interface OasisCoreJsApi : NativeToJsInterface {
    fun getPlaylistIndex(): Int?
    fun setPlaylistIndex(index: Int)
    fun on(eventName: String, cb: (JsonObjectWrapper) -> Unit)
    fun validateEvents(events: JsonObjectWrapper)
    fun addContent(contentResources: Array<JsonObjectWrapper>)
    fun setContentResourceEnhancer(enhancer: ((JsonObjectWrapper) -> Deferred<JsonObjectWrapper?>)?)
    fun setRecommendations(contentResources: Array<JsonObjectWrapper>)
    fun play()
    fun pause()
    fun mute()
    fun unmute()
    fun seekTo(secondsOrTimestamp: Double)
    fun setNativeUi(nativeUi: JsValue?)
    fun removeNativeUi()
    /**
     * Defaults to Undefined, so callers may leave out user settings.
     */
    fun destroy(userSettings: JsonObjectWrapper = JsonObjectWrapper.Undefined)
    fun loadUserSettings()
    fun addTrackingProvider(trackingProvider: JsValue)
    fun addAdvertisementViewabilityProvider(provider: JsValue)
    /**
     * Unlike the other methods, these two suspend because they return a value from JS;
     * onActivityPaused awaits them before pausing.
     */
    suspend fun isLivestream(): Boolean
    suspend fun getPosition(): Double
}
