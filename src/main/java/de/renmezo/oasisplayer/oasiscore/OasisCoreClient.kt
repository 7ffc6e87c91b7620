/*
 * Runs a player whose playback logic lives in a JavaScript core reached through a JS bridge.
 * Construction retains the bridge and starts building the core API asynchronously, and almost
 * every public call is queued with launchWithJsApi until that API exists. Queued blocks, core
 * events and field changes all run in one main-thread coroutine scope. Lifecycle callbacks
 * snapshot player state on pause; on TV devices only, stop tears the core down and start rebuilds
 * it from that snapshot. reset replaces the Playback and the deferred API together, so later calls
 * reach the new core.
 */
package de.renmezo.oasisplayer.oasiscore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.PayloadObject
import de.renmezo.oasisjsbridge.toPayload
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.error.oasisCoroutineExceptionHandler
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiInterfaceProviderImpl
import de.renmezo.oasisplayer.playback.Playback
import de.renmezo.oasisplayer.player.AdSchedulerInterface
import de.renmezo.oasisplayer.player.AdSchedulerWrapper
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.ContentResourceEnhancer
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.JsToNativeContentResourceEnhancer
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.OasisPlayerClient
import de.renmezo.oasisplayer.player_api.environemnt.JsBridgeHolder
import de.renmezo.oasisplayer.player_api.toJsonObjectWrapperList
import de.renmezo.oasisplayer.tracking.conviva.ConvivaTracker
import de.renmezo.oasisplayer.tracking.coral.OasisCoreTrackingProvider
import de.renmezo.oasisplayer.tracking.coral.TrackerHolder
import de.renmezo.oasisplayer.tracking.om.OpenMeasurementTracker
import de.renmezo.oasisplayer.tracking.playerfeedback.PlayerFeedbackTracker
import de.renmezo.oasisplayer.utils.Lumber
import de.renmezo.oasisplayer.utils.Utils
import de.renmezo.oasisplayer.widget.video.PlayerView
import de.renmezo.oasisplayer.widget.video.VideoViewHandler
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.typeOf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Opens a clickthrough URL in an external activity; does nothing on TV devices
fun createOpenClickthroughTarget(appContext: Context): (String?)->Unit {

    return {
        url: String? -> if(url != null && !Utils.isTV(appContext)) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Needed because appContext is not an Activity, and Android refuses to start an
            // activity from a non-Activity context unless it gets a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(intent)
        }
    }
}

class OasisCoreClient internal constructor(
    val context: Context,
    internal val jsBridgeHolder: JsBridgeHolder,
    private val configuration: Configuration,
    internal val openMeasurementTracker: OpenMeasurementTracker?,
    private val adScheduler: AdSchedulerInterface?
) : OasisPlayerClient {
    companion object {
        /**
         * Shared by all clients and used only for log output: init adds one, and finalize
         * subtracts one when an instance is garbage collected.
         */
        private var instanceCounter = 0
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. The Main dispatcher keeps
     * every queued block, event handler and state change on the main thread.
     */
    internal val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main + oasisCoroutineExceptionHandler("OasisCoreClient")
    )

    val fullscreenCoordinator: FullscreenCoordinator = FullscreenCoordinator()

    /**
     * A var because reset swaps in a fresh Playback after releasing the old video player.
     * createJsApi reads its jsApiValue, so it must be replaced before a new API is built.
     */
    internal var playback: Playback = Playback(context, jsBridgeHolder.get(), fullscreenCoordinator)

    internal val isDestroyed = AtomicBoolean(false)

    private val openClickthroughTarget = createOpenClickthroughTarget(context)
    /**
     * Takes scope.coroutineContext, so it must stay declared after scope.
     */
    private val uiInterfaceProvider = UiInterfaceProviderImpl(scope.coroutineContext, this)

    /**
     * Weak so the client does not keep a detached view alive; playerView returns null once the
     * view is collected or detachPlayerView runs.
     */
    private var playerViewRef: WeakReference<PlayerView> = WeakReference(null)
    internal val videoViewHandler = VideoViewHandler()

    /**
     * Created only when the tracking configuration has a base URL; setup adds it to the tracker
     * holder.
     */
    internal val playerFeedbackTracker: PlayerFeedbackTracker? = configuration.tracking.baseUrl?.let {
        PlayerFeedbackTracker(
            context = context,
            baseUrl = it,
            clientName = configuration.tracking.clientName
        )
    }

    /**
     * Every list passed to addContentJson is appended here so onActivityPaused can snapshot it;
     * reset clears it.
     */
    private val contentResources = mutableListOf<JsonObjectWrapper>()
    /**
     * Written by setPlaylistIndex once the API is ready and by PLAYLIST_INDEX_CHANGED events from
     * the core.
     */
    private var _playlistIndex: Int? = null
    private var convivaTracker: ConvivaTracker? = null

    /**
     * play sets it and pause clears it; setPlaylistIndex reads it to start the newly selected
     * item.
     */
    private var playWhenReady = false // Defines whether content should start playback immediately

    /**
     * Written in onActivityPaused, read by onActivityStarted to rebuild content, and cleared only
     * by onActivityResumed.
     */
    private var playerStateBeforeActivityPause: PlayerState? = null

    // Completed when the core reports the DESTROYED event
    internal var pendingDestroyDeferred: CompletableDeferred<Unit>? = null

    internal var playerFullscreenCoordinator: FullscreenCoordinator? = null

    internal var trackerHolder: TrackerHolder? = null

    /**
     * Delegates to the provider that the core receives through setNativeUi, so a change here
     * reaches a core that already exists.
     */
    var uiInterface: UiInterface?
        set(value) {
            uiInterfaceProvider.uiInterface = value
        }
        get() = uiInterfaceProvider.uiInterface

    /**
     * Registers the holder's tracking provider and the feedback tracker, and queues the user
     * settings load. It then sets the UI and chains this client's fullscreen coordinator onto the
     * player's.
     */
    fun setup(
        uiInterface: UiInterface,
        fullscreenCoordinator: FullscreenCoordinator,
        trackerHolder: TrackerHolder
    ) {
        playerFullscreenCoordinator = fullscreenCoordinator
        this.trackerHolder = trackerHolder
        addTrackingProvider(trackerHolder)
        playerFeedbackTracker?.let { trackerHolder.addTracker(it) }

        this.loadUserSettings()
        this.uiInterface = uiInterface
        playerFullscreenCoordinator?.chain(this.fullscreenCoordinator)
    }

    val playerView: PlayerView?
        get() = playerViewRef.get()

    override var silentPlayback: Boolean
        get() = playback.videoPlayer.silentPlayback
        set(value) {
            playback.videoPlayer.silentPlayback = value
        }

    /**
     * Retains the bridge before jsApiDeferred starts building on it; this block runs first because
     * Kotlin runs initializers in textual order.
     */
    init {
        instanceCounter += 1
        Lumber.d("OasisCoreClient INIT - $instanceCounter instances")
        jsBridgeHolder.retain()
    }

    /**
     * Created at construction and replaced by reset. A failure is logged and rethrown, so every
     * later await rethrows it and launchWithJsApi skips its block.
     */
    internal var jsApiDeferred: Deferred<OasisCoreJsApi> = scope.async {
        try {
            Lumber.d("Creating OasisCore JS API")
            val jsApi = createJsApi()
            Lumber.d("OasisCore JS API created")
            return@async jsApi
        } catch (cause: Throwable) {
            Lumber.e("Could not create JS API")
            throw cause
        }
    }

    /**
     * Kept after jsApiDeferred so the deferred exists before the queued viewability block awaits
     * it.
     */
    init {
        if (openMeasurementTracker != null) {
            addViewabilityProvider(openMeasurementTracker)
        }
    }

    protected fun finalize() {
        instanceCounter -= 1
        Lumber.d("OasisCoreClient FINALIZE - $instanceCounter instances")
    }

    /**
     * Suspends until the current core API is built and rethrows any creation failure.
     */
    internal suspend fun await() = jsApiDeferred.await()

    override fun setActivity(activity: Activity?) {
        // The activity is used only to start the JS debugger, and only when the environment flag
        // is on.
        if (OasisEnvironment.useJsDebugger) {
            jsBridgeHolder.get().startDebugger(activity)
        }
    }

    /**
     * Attaches in order: the weak reference, the video view handler, the playback and the Open
     * Measurement ad view.
     */
    override fun attachPlayerView(playerView: PlayerView, releasePreviousSurfaceView: Boolean) {
        playerViewRef = WeakReference(playerView)
        videoViewHandler.attach(playerView, playback.videoPlayer, releasePreviousSurfaceView)
        playback.setPlayerView(playerView)
        openMeasurementTracker?.setAdView(playerView)
    }

    /**
     * Clears the reference and the playback's view before the handler detaches the surface.
     */
    override fun detachPlayerView(releaseSurfaceView: Boolean) {
        playerViewRef = WeakReference(null)
        playback.setPlayerView(null)
        videoViewHandler.detach(playback.videoPlayer, releaseSurfaceView)
    }

    override fun addFriendlyObstruction(view: View) {
        openMeasurementTracker?.addFriendlyObstruction(view)
    }

    override fun removeFriendlyObstruction(view: View) {
        openMeasurementTracker?.removeFriendlyObstruction(view)
    }

    fun addTrackingProvider(trackingProvider: OasisCoreTrackingProvider) {
        // Registration runs at once on the caller's thread; only adding it to the core waits for
        // the API.
        val trackingProviderId =
            jsBridgeHolder.get()
                .registerJsToNativeInterface(OasisCoreTrackingProvider::class, trackingProvider)
        launchWithJsApi(addTrackingProviderBlock(trackingProviderId))
    }

    /**
     * Unlike addTrackingProvider, registration happens inside the queued block, after the API is
     * ready.
     */
    fun addViewabilityProvider(provider: OpenMeasurementTracker): Job = launchWithJsApi { jsApi ->
        val viewabilityProviderId = jsBridgeHolder.get().registerJsToNativeInterface(
            OpenMeasurementTracker::class,
            provider
        )
        jsApi.addAdvertisementViewabilityProvider(viewabilityProviderId)
    }

    fun loadUserSettings(): Job = launchWithJsApi(loadUserSettingsBlock())

    override fun addContent(contentResources: List<ContentResource>) {
        this.addContentJson(contentResources.toJsonObjectWrapperList())
    }

    private fun addContentJson(contentResources: List<JsonObjectWrapper>) {
        Lumber.d("contentResources: $contentResources")
        // Stored before the core call is queued, so a pause snapshot includes content the core has
        // not yet received.
        this.contentResources.addAll(contentResources)
        launchWithJsApi(addContentJsonBlock(contentResources))
    }

    fun setRecommendations(contentResources: List<ContentResource>) {
        launchWithJsApi(setRecommendationsBlock(contentResources))
    }

    override fun setContentResourceEnhancer(enhancer: ContentResourceEnhancer?) {
        launchWithJsApi { jsApi ->
            val jsToNativeResourceEnhancer = if (enhancer != null) {
                JsToNativeContentResourceEnhancer(
                    scope,
                    enhancer
                )
            } else {
                null
            }
            jsApi.setContentResourceEnhancer(jsToNativeResourceEnhancer)
        }
    }

    override fun getPlaylistIndex(): Int? = _playlistIndex

    override fun setPlaylistIndex(index: Int) {
        // _playlistIndex changes only once the API is ready, so getPlaylistIndex can return the
        // previous index until then. If play was the last requested action, the new item starts at
        // once.
        launchWithJsApi { jsApi ->
            _playlistIndex = index
            jsApi.setPlaylistIndex(index)
            if (playWhenReady) {
                jsApi.play()
            }
        }
    }

    override fun play() {
        // playWhenReady changes only when the block runs, after the API is ready.
        launchWithJsApi { jsApi ->
            playWhenReady = true
            jsApi.play()
        }
    }

    override fun pause() {
        launchWithJsApi { jsApi ->
            playWhenReady = false
            jsApi.pause()
        }
    }

    override fun seekTo(secondsOrTimestamp: Double) {
        launchWithJsApi(seekToBlock(secondsOrTimestamp))
    }

    override fun mute() {
        launchWithJsApi(muteBlock())
    }

    override fun unmute() {
        launchWithJsApi(unmuteBlock())
    }

    override fun registerEventListener(event: OasisCoreEvent, handler: (AnyMap) -> Unit) {
        launchWithJsApi(registerEventListenerBlock(event, handler))
    }

    /**
     * Seeks to the reported duration, which is the end of the current item. With a duration of 30
     * it seeks to 30.0; a null duration does nothing.
     */
    fun forceSkippingAds() {
        Lumber.d("SkipAds -> ${playback.getDuration()}")
        val newPosition = playback.getDuration()
        if (newPosition != null) playback.seek(newPosition.toDouble())
    }

    override suspend fun destroy(abortReason: String?) {
        val destroyBlock = destroyBlock(this, abortReason)
        // NonCancellable: the block cancels this scope at its end, which must not fail the caller.
        withContext(scope.coroutineContext + NonCancellable) { destroyBlock() }
    }

    /**
     * Snapshot taken on activity pause; position is null whenever isLiveEdge is true.
     */
    private data class PlayerState(
        val contentResources: List<JsonObjectWrapper>,
        val playlistIndex: Int?,
        val position: Double?,
        val isPlaying: Boolean,
        val isLiveEdge: Boolean
    )

    override fun onActivityStarted() {
        /**
         * Acts only on TV, where onActivityStopped reset the core. addContentJson and
         * setPlaylistIndex queue new blocks that await the rebuilt API. The snapshot is not
         * cleared here.
         */
        launchWithJsApi {
            if (!shouldReleasePlayerOnActivityStop()) {
                return@launchWithJsApi
            }
            playerStateBeforeActivityPause?.let { playerState ->
                Lumber.d("Player state on activity resume: $playerStateBeforeActivityPause")
                // Reattaches the still-referenced view to the new video player without releasing
                // its previous surface.
                playerView?.let { playerView ->
                    videoViewHandler.attach(
                        playerView = playerView,
                        playerInterface = playback.videoPlayer,
                        releasePreviousSurfaceView = false
                    )
                }
                val oldPlaylistIndex = playerState.playlistIndex
                if (oldPlaylistIndex == null) {
                    // player was not yet started before onStop -> autostart at playlist index 0
                    addContentJson(playerState.contentResources)
                    setPlaylistIndex(0)
                } else if (playerState.isLiveEdge) {
                    // player position was in live edge --> force re-load of live stream to get into to live edge again
                    addContentJson(playerState.contentResources)
                    setPlaylistIndex(oldPlaylistIndex)
                } else {
                    // continue at old postion
                    val newContent = playerState.contentResources.toMutableList()
                    // Writes the stored position into the item at the old index: for index 2 and
                    // position 125.5, the third item gains "position": 125.5. An out-of-range
                    // index or a non-object item leaves the list unchanged.
                    newContent.getOrNull(oldPlaylistIndex)?.let { contentItem ->
                        (contentItem.toPayload() as? PayloadObject)?.let { contentItemPayload ->
                            contentItemPayload.setValue("position", playerState.position)
                            newContent[oldPlaylistIndex] =
                                JsonObjectWrapper(contentItemPayload.toJsonString())
                        }
                    }
                    addContentJson(newContent)
                    setPlaylistIndex(oldPlaylistIndex)
                }
            }
        }
    }

    override fun onActivityResumed() {
        // Uses the snapshot once and clears it; calling play() also sets playWhenReady again.
        launchWithJsApi { jsApi ->
            playerStateBeforeActivityPause?.let { playerState ->
                playerStateBeforeActivityPause = null
                if (playerState.isLiveEdge) {
                    // seek to live edge for livestreams to force reloading of the stream
                    jsApi.seekTo(0.0)
                }
                if (playerState.isPlaying) {
                    play()
                }
            }
        }
    }

    override fun onActivityPaused() {
        // The guard keeps a repeated pause from overwriting the first snapshot until
        // onActivityResumed clears it.
        launchWithJsApi { jsApi ->
            if (playerStateBeforeActivityPause != null) {
                Lumber.d("Player state before activity pause already set")
                return@launchWithJsApi
            }

            // Live streams store no position, because they are restored by reloading or by seeking
            // to 0.0.
            val isLiveEdge = jsApi.isLivestream() == true
            var position: Double? = null
            if (!isLiveEdge) {
                Lumber.d("Storing player position before releasing it...")
                position = jsApi.getPosition()
            }
            // ArrayList copies the list, so reset clearing contentResources does not empty the
            // snapshot. isPlaying comes from the video player, not from this class's playWhenReady
            // field.
            playerStateBeforeActivityPause = PlayerState(
                contentResources = ArrayList(contentResources),
                playlistIndex = _playlistIndex,
                position = position,
                isPlaying = playback.videoPlayer.playWhenReady,
                isLiveEdge = isLiveEdge
            )
            Lumber.d("Player state before activity pause: $playerStateBeforeActivityPause")
            jsApi.pause()
        }
    }

    override fun onActivityStopped() {
        // Acts only on TV, where reset releases the whole core and the video player.
        launchWithJsApi {
            if (!shouldReleasePlayerOnActivityStop()) {
                return@launchWithJsApi
            }
            this.reset()
        }
    }

    /**
     * True only on TV devices, which ties both release on stop and restore on start to TV.
     */
    private fun shouldReleasePlayerOnActivityStop(): Boolean = Utils.isTV(context)

    /**
     * If API creation failed, the block is dropped without a log; the returned Job lets callers
     * wait for it or cancel it.
     */
    private fun launchWithJsApi(block: suspend (OasisCoreJsApi) -> Unit): Job {
        return scope.launch {
            // await() reads jsApiDeferred when the coroutine first runs, not when it is launched.
            @Suppress("NAME_SHADOWING") val jsApi = try {
                await()
            } catch (cause: Throwable) {
                // createJsApi() already logged the error
                return@launch
            }
            block(jsApi)
        }
    }

    internal suspend fun createJsApi(): OasisCoreJsApi {
        // The key is set to Undefined when there is no source fetcher configuration.
        val sourceFetcherConfig = JsonObjectWrapper(
            "source-fetcher" to (
                configuration.sourceFetcherConfiguration?.let(::JsonObjectWrapper) ?: JsonObjectWrapper.Undefined
                )
        )

        val jsBridge = jsBridgeHolder.get()

        // The Conviva tracker is created only when configured. Its JS value is awaited while
        // jsConfig is built, so createJsApi suspends until it is ready.
        configuration.convivaConfiguration?.let { convivaConfiguration ->
            // NOTE: The 'convivaJSValueDeferred' is emitted as part of the `createCoreApi()`
            // function invocation below
            convivaTracker = ConvivaTracker(
                context,
                jsBridge,
                convivaConfiguration
            )
        }

        val sourceFetcherConfigJs = sourceFetcherConfig.toJsString()
        val openClickthroughTargetJs = jsBridge.registerJsToNativeFunction(
            openClickthroughTarget,
            listOf(typeOf<String?>(), typeOf<Unit>())
        )
        val adSchedulerJs = adScheduler?.let {
            jsBridge.registerJsToNativeInterface(
                AdSchedulerWrapper::class, AdSchedulerWrapper(
                    scope, it
                )
            )
        }

        val localStorage = jsBridge.registerJsToNativeInterface(
            LocalStorageInteface::class,
            LocalStorage(context)
        )

        // Builds a JS call expression from the registered values. A missing ad scheduler or
        // Conviva value becomes the literal undefined, giving "adScheduler: undefined,".
        val jsConfig = buildString {
            append("oasisNative.createCoreApi({\n")
            append("  playbackApi: ${playback.jsApiValue},\n")
            append("  sourceFetcherConfig: $sourceFetcherConfigJs,\n")
            append("  openClickthroughTarget: $openClickthroughTargetJs,\n")
            append("  adScheduler: ${adSchedulerJs ?: "undefined"},\n")
            append("  conviva: ${convivaTracker?.convivaJsValueDeferred?.await() ?: "undefined"},\n")
            append("  versionString: '${Utils.getPlayerVersion()}',\n")
            append("  localStorage: $localStorage\n")
            append("})")
        }

        val jsApiJsValue = JsValue(jsBridge, jsConfig)
        // A null bridge means the interpreter is gone; the thrown error fails jsApiDeferred.
        val evaluatingJsBridge = jsApiJsValue.jsBridge
            ?: throw JsBridgeError.JsValueEvaluationError(
                jsApiJsValue.associatedJsName,
                null,
                "Cannot evaluate JS value because the JS interpreter has been destroyed"
            )
        val evaluatedJsApi = evaluatingJsBridge.evaluateJsValue(jsApiJsValue, typeOf<JsValue>(), true) as JsValue
        val mappingJsBridge = evaluatedJsApi.jsBridge
            ?: throw JsBridgeError.NativeToJsRegistrationError(
                OasisCoreJsApi::class,
                null,
                "Cannot map JS value to native object because the JS interpreter has been destroyed"
            )
        // Maps the evaluated JS object onto the OasisCoreJsApi interface, so Kotlin calls reach
        // the core.
        val jsApiValue = mappingJsBridge.registerNativeToJsInterfaceBlocking(
            evaluatedJsApi,
            OasisCoreJsApi::class,
            false,
            null
        ) as OasisCoreJsApi

        // Reached only after the core API was evaluated and mapped; a failure earlier skips these
        // calls.
        openClickthroughTargetJs.hold()
        adSchedulerJs?.hold()
        localStorage.hold()

        // Registers a handler for every OasisCoreEvent value, so a newly added enum constant is
        // subscribed without further changes.
        for (event in OasisCoreEvent.values()) {
            jsApiValue.on(event.getEventName(), createJsApiEventHandler(event, this, jsApiValue))
        }

        // A failure is logged and rethrown, which fails jsApiDeferred just as an evaluation error
        // does.
        try {
            val provider = jsBridge.registerJsToNativeInterface(
                UiInterfaceProviderImpl::class,
                uiInterfaceProvider
            )
            jsApiValue.setNativeUi(provider)
        } catch (cause: Throwable) {
            Lumber.e("Could not set OasisUi provider: ${cause}")
            throw cause
        }

        return jsApiValue
    }

    private suspend fun reset() {
        // runCatching lets the release go on when destroy throws or the API was never built.
        runCatching { jsApiDeferred.await().destroy() }
        contentResources.clear()

        Lumber.d("Releasing player...")
        playback.videoPlayer.release()

        // The new Playback must exist before the new deferred, since createJsApi reads
        // playback.jsApiValue.
        playback = Playback(context, jsBridgeHolder.get(), fullscreenCoordinator)
        jsApiDeferred = scope.async(block = resetJsApiBlock(this))
    }

    internal fun handleOasisCoreMessage(
        event: OasisCoreEvent,
        jsonPayload: JsonObjectWrapper?
    ) {
        Lumber.v("handleCoreMessage: $event")

        // Lazy, so the payload is parsed only for events that read it, here
        // PLAYLIST_INDEX_CHANGED.
        val payloadObject: PayloadObject? by lazy(OasisCoreClientHandleOasisCoreMessagePayloadObject(jsonPayload))

        // Launched on scope, so field changes happen on the main thread alongside the other queued
        // blocks.
        scope.launch {
            when (event) {
                OasisCoreEvent.PLAYLIST_INDEX_CHANGED -> {
                    _playlistIndex = payloadObject?.getInt("playlistIndex")
                }
                OasisCoreEvent.DESTROYED -> {
                    // Completes the deferred if one was set while destroying; when it is null this
                    // does nothing.
                    pendingDestroyDeferred?.complete(Unit)
                }
                else -> {
                    // ignore
                }
            }
        }
    }
}
