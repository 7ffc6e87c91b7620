package de.jalrovik.easytracking

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeConfig
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.PayloadObject
import de.renmezo.oasisjsbridge.toPayloadArray
import de.renmezo.oasisjsbridge.toPayloadObject
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * EasyTracker is the main interface of the Easy Tracking SDK.
 */
class EasyTracker private constructor(
        val context: Context,
        private val bridge: JsBridge,
        js: String,
        url: String,
        private val deviceModelProvider: () -> DeviceModel,
        private val errorCallback: (EasyTrackerError) -> Unit,
) : JsToNativeApi {

    companion object {

        /**
         * Setup the easy tracking service and initialize all connected trackers.
         *
         * @param context The context is used to load the main JS file from assets
         * @param url URL that points to an instance of the easy tracking back end
         * @param trackers List with the trackers that shall be tracked by the back end.
         * @param errorCallback Will be called for any errors that are occurring in the tracking lib
         */
        @JvmStatic
        fun setup(
                context: Context,
                url: String,
                trackers: List<EasyTrackerInterface>,
                errorCallback: (EasyTrackerError) -> Unit = DEFAULT_ERROR_CALLBACK,
        ) =
                setup(
                        context,
                        { JsBridge(JsBridgeConfig.standardConfig()) },
                        url,
                        "etBootstrap.js",
                        trackers,
                        createAndroidDeviceModelProvider(context.applicationContext),
                        errorCallback,
                        SupervisorJob() + dispatcher + coroutineExceptionHandler
                )

        /**
         * Sets the contexts for the Easy Tracking Framework. The advertising id is added
         * when it is available.
         *
         * @param params Map with the properties that define all current contexts
         */
        @JvmStatic
        fun setContext(params: Map<String, Any>) {
            // The caller's map is copied, so adding advertisingId never changes it. A value under
            // "advertisingId" in params is overwritten when the device model provides one.
            scope.launch {
                instance?.let {
                    val contexts = mutableMapOf<String,Any>().apply { putAll(params) }
                    it.deviceModelProvider().advertisingId?.let {
                        contexts[ETConstKey.advertisingId] = it
                    }

                    if (debug) {
                        Log.v("EasyTracker", "setContext: $contexts")
                    }

                    it.jsApi.setContext(contexts.wrap())
                }
            }
        }

        /**
         * Registers the device for push notifications
         */
        @JvmStatic
        fun registerPushToken(token: String?) {
            scope.launch {
                currentTrackers.forEach { tracker ->
                    tracker.registerDevicePushToken(token ?: return@launch)
                }
            }
        }

        /**
         * Only one thread runs scope work by default, so every jsApi call and every change to
         * instance is serialised on it. The JS context is used from this one thread only.
         */
        private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        private val coroutineExceptionHandler =
                object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        // The callback given to setup, so exceptions thrown while instance is still
                        // null, including during setup, are reported too.
                        errorCallback(EasyTrackerError.UnknownException(exception))
                    }
                }

        private var scope: CoroutineScope =
                CoroutineScope(SupervisorJob() + dispatcher + coroutineExceptionHandler)

        private val eventListeners = CopyOnWriteArraySet<(String, Map<String, Any>?) -> Unit>()

        /**
         * Resets the Easy Tracking Framework. All trackers will be removed and all listeners will
         * be unregistered.
         */
        @JvmStatic
        fun reset() {
            // After cancel(), launches on this scope no longer run until setup() creates a new
            // scope. Track calls made in between are dropped without any error.
            scope.cancel()
            instance?.bridge?.release()
            instance = null
            eventListeners.clear()
            currentTrackers = listOf()
            errorCallback = DEFAULT_ERROR_CALLBACK
        }

        /**
         * Disables tracking for the given trackers.
         *
         * @param trackers List of trackers that should be disabled.
         */
        @JvmStatic
        fun disable(trackers: List<EasyTrackerInterface>) {
            scope.launch {
                instance?.jsApi?.let {
                    enable(it, false, trackers)
                }
            }
        }

        /**
         * Disable tracking for all trackers.
         */
        @JvmStatic
        fun disable() {
            scope.launch {
                instance?.jsApi?.let {
                    enable(it, false, currentTrackers)
                }
            }
        }

        /**
         * Enables tracking for the given trackers.
         *
         * @param trackers List of trackers that should be enabled.
         */
        @JvmStatic
        fun enable(trackers: List<EasyTrackerInterface>) {
            scope.launch {
                instance?.jsApi?.let {
                    enable(it, true, trackers)
                }
            }
        }

        /**
         * Enables tracking for all trackers.
         */
        @JvmStatic
        fun enable() {
            scope.launch {
                instance?.jsApi?.let {
                    enable(it, true, currentTrackers)
                }
            }
        }

        /**
         * Enable the use of a list of vendors according to the IABTCF v2 standard.
         * The stored TC string is passed along with the vendor list.
         *
         * @param vendorList List of vendors that the user has given their consent to.
         * @param overrideSessionId Only written to the debug log.
         */
        @JvmStatic
        fun enableWithVendorList(vendorList: List<Any> = listOf(), overrideSessionId: String? = null) {
            scope.launch {
                if (debug) {
                    Log.v("EasyTracker", "enableWithVendorList: $vendorList overrideSessionId: $overrideSessionId")
                }

                // Reads the TC string that a consent tool stores under the IABTCF key in the
                // default shared preferences. This is null when nothing has been stored or no
                // instance exists.
                val storedTCString = instance?.context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString("IABTCF_TCString", null) }

                instance?.jsApi?.enableWithVendorList(
                        vendorList.wrap(),
                        AT_CONSENT,
                        storedTCString)
            }
        }

        /**
         * Returns the current list of trackers.
         *
         * @return List of the current trackers.
         */
        @JvmStatic
        fun getTrackers(): List<EasyTrackerInterface> = currentTrackers.toList()

        /**
         * Returns the current list of trackers filtered by its name
         *
         * @param identifier the tracker name.
         * @return List of the current trackers.
         */
        @JvmStatic
        fun getTrackers(identifier: String) = getTrackers().filter { it.identifier == identifier }

        /**
         * Tracks a screen view
         *
         * @param screenName The name of the tracked screen
         */
        @JvmStatic
        fun trackScreen(screenName: String, payload: Map<String, Any>? = null): Unit = scope.launch {
            instance?.let {
                // Common parameters are merged first, and then "screenName" is put into the
                // result, so it replaces any screenName key from the payload.
                val payload = it.getCommonParameters().merge(payload).apply {
                    put(ETConstKey.screenName, screenName)
                }
                if (debug) {
                    Log.v("EasyTracker", "trackScreen: $screenName - $payload")
                }
                it.jsApi.trackPage(payload.wrap())
            }
        }.let {}

        @JvmStatic
        fun trackScreen(screenName: String, vararg payload: Pair<String, Any>) {
            // An empty vararg becomes null and not an empty map, which matches calling the Map
            // overload with no payload.
            val map = if (payload.isEmpty()) null else payload.toMap()
            trackScreen(screenName, map)
        }

        /**
         * Tracks a naive presented event
         *
         * @param eventName The name of the tracked event
         * @param payload Additional properties that define the context of this event
         **/
        @JvmStatic
        fun trackEvent(eventName: String, payload: Map<String, Any>? = null): Unit = scope.launch {
            instance?.let {
                val payload = it.getCommonParameters().merge(payload)
                if (debug) {
                    Log.v("EasyTracker", "trackEvent: $eventName - $payload")
                }
                it.jsApi.trackEvent(eventName, payload.wrap())
            }
        }.let {}

        @JvmStatic
        fun trackEvent(eventName: String, vararg payload: Pair<String, Any>) {
            val map = if (payload.isEmpty()) null else payload.toMap()
            trackEvent(eventName, map)
        }

        /**
         * Tracks a naive presented event
         *
         * @param eventName The name of the tracked event
         * @param payload Additional properties that define the context of this event
         **/
        @JvmStatic
        fun trackMediaEvent(eventName: String, payload: Map<String, Any>?) = scope.launch {
            instance?.let {
                val payload = it.getCommonParameters().merge(payload)
                if (debug) {
                    Log.v("EasyTracker", "trackMedia: $eventName - $payload")
                }
                it.jsApi.trackMedia(eventName, payload.wrap())
            }
        }.let { }

        @JvmStatic
        fun trackMediaEvent(eventName: String, payloadJson: String) {
            scope.launch {
                // An unparsable JSON string gives null here, and the event is then dropped without
                // calling the error callback.
                PayloadObject.fromJsonString(payloadJson)
                        ?.toMap()
                        ?.let { payload ->
                            instance?.let {
                                val payloadMap = it.getCommonParameters().merge(payload)
                                if (debug) {
                                    Log.v("EasyTracker", "trackMedia: $eventName - $payloadMap")
                                }
                                it.jsApi.trackMedia(eventName, payloadMap.wrap())
                            }
                        }
            }
        }

        private var currentTrackers: List<EasyTrackerInterface> = listOf()

        /**
         * Adds a listener for all Tracking events.
         *
         * @param listener Callback that provides the event name and payload data.
         */
        @JvmStatic
        fun addEventListener(listener: (String, Map<String, Any>?) -> Unit) {
            eventListeners.add(listener)
        }

        /**
         * Removes a listener for all Tracking events.
         *
         * @param listener Callback that provides the event name and payload data.
         */
        @JvmStatic
        fun removeEventListener(listener: (String, Map<String, Any>?) -> Unit) {
            eventListeners.remove(listener)
        }

        internal var instance: EasyTracker? = null
        private var errorCallback: (EasyTrackerError) -> Unit = DEFAULT_ERROR_CALLBACK
        @JvmStatic
        var debug: Boolean = false
            set(value) {
                if (field != value) {
                    field = value
                    scope.launch {
                        currentTrackers.forEach { tracker -> tracker.isDebug = debug }
                    }
                }
            }

        internal fun setup(
                context: Context,
                bridgeProvider: () -> JsBridge,
                url: String,
                jsFileName: String,
                trackers: List<EasyTrackerInterface>,
                deviceModelProvider: () -> DeviceModel,
                errorCallback: (EasyTrackerError) -> Unit,
                coroutineContext: CoroutineContext,
        ) {
            // Starting with reset() cancels the previous scope and releases the previous bridge,
            // so calling setup twice never leaves two JS contexts alive or old coroutines writing
            // to the new instance.
            reset()
            Companion.errorCallback = errorCallback
            currentTrackers = trackers
            var coroutineContextLocal = coroutineContext
            // Missing parts of the supplied context are filled from the defaults: a SupervisorJob
            // so one failed call does not cancel the scope, the single-thread dispatcher, and the
            // handler that routes uncaught exceptions to the error callback.
            if (coroutineContextLocal[Job] == null) {
                coroutineContextLocal += SupervisorJob()
            }
            if (coroutineContextLocal[CoroutineDispatcher] == null) {
                coroutineContextLocal += dispatcher
            }
            if (coroutineContextLocal[CoroutineExceptionHandler] == null) {
                coroutineContextLocal += coroutineExceptionHandler
            }

            // The scope is replaced only after reset() has cancelled the previous one, because a
            // cancelled scope never runs new launches.
            scope = CoroutineScope(coroutineContextLocal)

            // Bridge creation and JS evaluation run on the scope's dispatcher, so setup returns
            // without waiting. Calls made before this finishes see a null instance and do nothing.
            scope.launch {
                trackers.forEach { tracker ->
                    tracker.isDebug = debug
                }

                val bridge = bridgeProvider()
                // The listener is registered before the JS is evaluated, so errors raised during
                // evaluation also reach the callback once the instance exists.
                bridge.registerErrorListener(jsBridgeErrorListener)

                try {
                    instance = EasyTracker(
                            context.applicationContext,
                            bridge,
                            loadLocalJs(context, jsFileName),
                            url,
                            deviceModelProvider,
                            errorCallback
                    )
                } catch (e: EasyTrackerError) {
                    bridge.release()
                    errorCallback(e)
                } catch (t: Throwable) {
                    bridge.release()
                    errorCallback(EasyTrackerError.UnknownException(t))
                }
            }
        }

        /**
         * Runs in the scope's context so that it reads the JS state on the same thread as every
         * other call. It returns null while there is no instance.
         */
        suspend fun getSessionId(): String? {
            return withContext(scope.coroutineContext) {
                instance?.jsApi?.getSessionId()
            }
        }

        private val jsBridgeErrorListener = object : JsBridge.ErrorListener() {
            override fun onError(error: JsBridgeError) {
                instance?.errorCallback?.let {
                    it(EasyTrackerError.JSBridgeError(error))
                }
            }
        }

        private fun enable(jsApi: JsApi, enable: Boolean, trackers: List<EasyTrackerInterface>) {
            val payload = getEnableDisablePayload(enable, trackers)
            if (debug) {
                Log.v("EasyTracker", "enable: ${payload}")
            }
            jsApi.enable(payload.wrap())
        }

        internal fun reportError(t: Throwable) {
            when (t) {
                is EasyTrackerError -> errorCallback(t)
                else -> errorCallback(EasyTrackerError.UnknownException(t))
            }
        }
    }

    /**
     * Javascript bridge interface methods. Needed to receive callbacks from etBootstrap.js
     *
     * @param eventName Event name
     * @param payload optional additional event data json object
     *
     */
    override fun emit(eventName: String, payload: JsonObjectWrapper?) {
        // This is called from JS through the bridge. Listeners are notified on the main thread,
        // not on the thread that made the call.
        emit(eventName, payload?.let(JsonObjectWrapper::toPayloadObject)?.toMap())
    }

    /**
     * Javascript bridge interface method. Needed to receive callbacks from etBootstrap.js
     *
     * @param commands Command json array; each command is passed to the trackers of its provider
     */
    override fun processCommands(commands: JsonObjectWrapper) {
        // Entries that are not objects, or that TrackerCommand cannot parse, are skipped without
        // reporting. Each remaining command runs in array order.
        commands
                .toPayloadArray()
                ?.let { payloadArray ->
                    (0 until payloadArray.count)
                            .mapNotNull { index ->
                                payloadArray.getObject(index)?.let {
                                    TrackerCommand.fromPayloadObject(it)
                                }
                            }
                            .forEach { processCommand(it) }
                }
    }

    private val jsApi: JsApi

    init {
        val localStorage = LocalStorageWrapper(context)

        try {
            // This blocks until the bootstrap script has been evaluated, because the etBootstrap
            // global must exist before it is mapped below.
            runBlocking {
                if (bridge.isMainThread()) {
                    Timber.w("WARNING: evaluating JS code in the main thread! Consider using non-blocking API or evaluating JS code in another thread!")
                }
                bridge.evaluate<Any>(js)
            }

            // These globals are assigned after evaluation, so the script must not call jsBridge or
            // localStorage at its top level.
            bridge.registerJsToNativeInterface(EasyTracker::class, this@EasyTracker)
                    .assignToGlobal("jsBridge")
            bridge.registerJsToNativeInterface(LocalStorageWrapperInterface::class, localStorage)
                    .assignToGlobal("localStorage")
        } catch (t: Throwable) {
            // Any failure while evaluating or registering is wrapped as InvalidJS. The setup
            // coroutine catches it and releases the bridge.
            throw EasyTrackerError.InvalidJS(message = "Error during setup of JS context", cause = t)
        }

        jsApi = try {
            // The mapped object is created with the flag set to false.
            JsValue(bridge, "etBootstrap")
                    .mapToNative(JsApi::class, false)
        } catch (t: Throwable) {
            throw EasyTrackerError.InvalidJS(message = "etBootstrap instance does not exist.")
        }

        // jsApi.setup(url) runs before the static context is sent, so the context goes to an
        // already configured back end.
        jsApi.setup(url)

        setStaticContext()
    }

    private fun getCommonParameters(): MutableMap<String, Any> {
        val dm = deviceModelProvider()
        return mutableMapOf<String, Any>().apply {
            dm.advertisingId?.let {
                put(ETConstKey.advertisingId, it)
            }
            // The screen size is sent as a nested map, for example {"width": 1080, "height":
            // 1920}.
            put(ETConstKey.screenSize, mapOf(ETConstKey.width to dm.displayWidth, ETConstKey.height to dm.displayHeight))
            put(ETConstKey.connectionType, dm.connectivityType.stringValue)
        }
    }

    private fun emit(event: String, payload: Map<String, Any>?) {
        // Listeners run on Dispatchers.Main and not on the single tracker thread. A listener that
        // throws is reported to the callback, and the remaining listeners still run.
        scope.launch(Dispatchers.Main) {
            eventListeners.forEach { listener ->
                try {
                    listener.invoke(event, payload)
                } catch (t: Throwable) {
                    errorCallback(EasyTrackerError.EventListenerException(t))
                }
            }
        }
    }

    private fun processCommand(command: TrackerCommand) {
        if (debug) {
            Log.v("EasyTracker", command.toString())
        }
        // A command only reaches the trackers whose identifier equals its provider. Commands whose
        // provider has no matching tracker are ignored.
        currentTrackers
                .filter { tracker -> tracker.identifier == command.provider }
                .forEach { tracker ->
                    try {
                        tracker.process(command)
                    } catch (e: EasyTrackerError) {
                        errorCallback(e)
                    } catch (t: Throwable) {
                        errorCallback(EasyTrackerError.TrackerError(tracker.identifier, t))
                    }
                }
    }

    private fun setStaticContext() {
        val dm = deviceModelProvider()
        val ctx = mutableMapOf<String, Any>().apply {
            put(ETConstKey.deviceModel, dm.modelIdentifier)
            dm.buildNumber?.let {
                put(ETConstKey.appBuildNumber, it)
            }
            dm.versionString?.let {
                put(ETConstKey.appShortVersion, it)
            }
            // EchoTracker instances are left out of sdkVersions. If two trackers share an
            // identifier, toMap keeps the version of the later one.
            val sdkVersions = currentTrackers
                    .filterNot { tracker -> tracker is EchoTracker }
                    .map { tracker -> tracker.identifier to tracker.sdkVersion }
                    .toMap()
            // The key is left out when no tracker qualifies, so the back end never receives an
            // empty map.
            if (sdkVersions.isNotEmpty()) {
                put(ETConstKey.sdkVersions, sdkVersions)
            }

            dm.advertisingId?.let { put(ETConstKey.advertisingId, it) }

        }
        jsApi.setContext(ctx.wrap())
    }
}
