/*
 * Exposes the EasyTracker singleton to React Native JavaScript as the "EasyTrackingReact" module.
 * Most bridge methods convert ReadableArray or ReadableMap arguments to plain lists and maps and
 * call EasyTracker directly. getSessionId runs on a coroutine scope that is created in initialize
 * and cancelled on teardown. A listener forwards each tracker event to JS as an "et:event" device
 * event; it is registered both in initialize and after setup.
 */
package de.jalrovik.easytracking.react

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import de.jalrovik.easytracking.EasyTracker
import de.jalrovik.easytracking.EasyTrackerInterface
import de.jalrovik.easytracking.EchoTracker
import de.jalrovik.easytracking.createEasyTracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Suppress("unused")
class EasyTrackingReactModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Created in initialize, so initialize must run before getSessionId uses it; SupervisorJob
     * keeps one failed launch from cancelling the others.
     */
    private lateinit var scope: CoroutineScope

    /**
     * Lazy JS event emitter.
     */
    private val emitter by lazy {
        // Resolved on the first emitted event rather than at construction.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    override fun getName(): String {
        return "EasyTrackingReact"
    }

    override fun initialize() {
        super.initialize()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        EasyTracker.addEventListener(eventListener)
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // Cancelling drops unfinished session id lookups before EasyTracker is reset.
        scope.cancel()
        EasyTracker.reset()
    }

    /**
     * Wraps each event as a map with name and data, so JS receives the event name and its payload
     * together.
     */
    private val eventListener = { eventName: String, payload: Map<String, Any?>? ->
        val params = Arguments.createMap().apply {
            putString("name", eventName)
            putMap("data", Arguments.makeNativeMap(payload))
        }
        emitter.emit("et:event", params)
    }

    @ReactMethod
    fun setup(
        etMapperUrl: String,
        configuredTrackers: ReadableArray?,
        debugTrackers: ReadableArray?,
    ) {
        // A null array yields no trackers; each entry is turned into a string and passed to
        // createEasyTracker.
        val trackers = configuredTrackers?.toArrayList()?.map { createEasyTracker(it.toString(), reactApplicationContext) } ?: emptyList()
        // Debug identifiers become EchoTracker instances, appended after the configured trackers.
        val echoTrackers = debugTrackers?.toArrayList()?.map { EchoTracker(it.toString()) } ?: emptyList()

        EasyTracker.setup(
            context = reactApplicationContext,
            url = etMapperUrl,
            trackers = trackers + echoTrackers,
        )
        // setup() starts with a reset, which unregisters every listener, this module's included.
        EasyTracker.addEventListener(eventListener)
    }

    @ReactMethod
    fun getSessionId(promise: Promise) {
        // A failing lookup rejects the promise, so JS always receives a result.
        scope.launch {
            try {
                // Runs on Dispatchers.IO through the module scope.
                promise.resolve(EasyTracker.getSessionId())
            } catch (e: Throwable) {
                promise.reject(e)
            }
        }
    }

    @ReactMethod
    fun reset() {
        EasyTracker.reset()
    }

    @ReactMethod
    fun enableAll() {
        EasyTracker.enable()
    }

    @ReactMethod
    fun enable(identifiers: ReadableArray) {
        EasyTracker.enable(identifiers.toTrackerList())
    }

    @ReactMethod
    fun disableAll() {
        EasyTracker.disable()
    }

    @ReactMethod
    fun disable(identifiers: ReadableArray) {
        EasyTracker.disable(identifiers.toTrackerList())
    }

    @ReactMethod
    fun trackScreen(
        screenName: String,
        payload: ReadableMap?,
    ) {
        // A null payload reaches trackScreen as null, not as an empty map.
        EasyTracker.trackScreen(screenName, payload?.toHashMap())
    }

    @ReactMethod
    fun trackEvent(
        eventName: String,
        payload: ReadableMap?,
    ) {
        EasyTracker.trackEvent(eventName, payload?.toHashMap())
    }

    @ReactMethod
    fun setDebug(debug: Boolean) {
        EasyTracker.debug = debug
    }

    @ReactMethod
    fun setContext(params: ReadableMap) {
        EasyTracker.setContext(params.toHashMap())
    }

    @ReactMethod
    fun enableWithVendorList(
        list: ReadableArray,
        overrideSessionId: String?,
    ) {
        EasyTracker.enableWithVendorList(list.toArrayList(), overrideSessionId)
    }

    @ReactMethod
    fun registerDevicePushToken(token: String?) {
        EasyTracker.registerPushToken(token)
    }

    /**
     * Each identifier can match several trackers or none, and flatMap joins them into one list;
     * for ["a","b"], two matches for a and one for b yield three trackers.
     */
    private fun ReadableArray.toTrackerList(): List<EasyTrackerInterface> =
        this
            .toArrayList()
            .flatMap {
                EasyTracker.getTrackers(it.toString())
            }
}
