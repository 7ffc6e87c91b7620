/*
 * Records every setting a caller makes (content, playlist index, play and pause, mute, event
 * handlers, obstructions, silent playback, activity lifecycle) in a PlayerState and forwards it to
 * the core client when one exists. The client is built in a coroutine on the environment's scope.
 * prepareCoreClient then replays the recorded state onto it in a fixed order, so calls made before
 * the client is ready are kept. Application lifecycle callbacks react only to the weakly held
 * activity. Destruction runs at most once, guarded by a compare-and-set on the main thread, and
 * ends by cancelling the scope that every player coroutine runs in.
 */
package de.renmezo.oasisplayer.player_api

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.oasiscore.OasisCoreEvent
import de.renmezo.oasisplayer.oasisui.OasisUiView
import de.renmezo.oasisplayer.oasisui.UiHolder
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.tracking.coral.TrackerHolder
import de.renmezo.oasisplayer.tracking.coral.TrackerInterface
import de.renmezo.oasisplayer.utils.LogUtil
import de.renmezo.oasisplayer.utils.Lumber
import de.renmezo.oasisplayer.utils.Utils
import de.renmezo.oasisplayer.widget.video.PlayerView
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The environment passed in supplies the coroutine scope, UI holder, fullscreen coordinator and
 * the core client itself.
 */
open class OasisPlayer(environment: OasisEnvironment) {
    companion object {
        @JvmStatic
        val versionName = "14.1.0"
    }

    /**
     * The scope, UI holder and coordinator are taken from the environment at construction;
     * createOasisCoreClient reads this field later, so reassigning it only changes where future
     * clients come from.
     */
    var environment: OasisEnvironment = environment

    @Suppress("MemberVisibilityCanBePrivate")
    val activity: Activity? get() = weakActivity.get()

    /**
     * The activity is held weakly so the player does not keep it alive; passing the current
     * activity again does nothing.
     */
    fun setActivity(value: Activity?) {
        if (value == weakActivity.get()) return
        weakActivity = WeakReference(value)
        client?.setActivity(value)
    }
    private var weakActivity = WeakReference<Activity?>(null)

    internal val isDestroyed get() = atomicIsDestroyed.get()
    protected val ui: UiInterface get() = uiHolder

    val isFullscreen: Boolean
        get() = fullscreenCoordinator.isFullscreen()

    fun setFullscreen(value: Boolean) {
        fullscreenCoordinator.setFullscreen(value)
    }

    /**
     * Kept in playerState so that a client created later receives the same value during
     * prepareCoreClient.
     */
    var silentPlayback: Boolean
        get() = playerState.silentPlayback
        set(value) {
            playerState.silentPlayback = value
            client?.silentPlayback = value
        }

    /**
     * The field is read again in prepareCoreClient, so a value set before the client exists still
     * reaches it.
     */
    var contentResourceEnhancer: ContentResourceEnhancer? = null
        set(value) {
            field = value
            client?.setContentResourceEnhancer(value)
        }

    var shareCallback: ((ContentResource) -> Unit)? = null
    protected var client: OasisPlayerClient? = null
    var recommendationsProvider: RecommendationsProvider? = null
    /**
     * Every coroutine the player launches runs here; onDestroy cancels this scope, and after that
     * launches on it no longer run their bodies.
     */
    private val scope: CoroutineScope = environment.providePlayerCoroutineScope()
    protected var playerState = PlayerState()
    private val uiHolder: UiHolder = this.environment.provideUiHolder()
    protected val fullscreenCoordinator: FullscreenCoordinator = this.environment.provideFullscreenCoordinator()
    private val atomicIsDestroyed = AtomicReference(false)
    private var coreClientJob: Job? = null
    private val trackerHolder = TrackerHolder()
    private var playerView: PlayerView? = null
    private val activityLifecycleCallbacks = ActivityLifecycleCallbacks()

    init {
        LogUtil.checkpoint("player initialized")

        // Lifecycle tracking works only when the environment's context is the Application itself;
        // any other context leaves the callbacks unregistered.
        val app = this.environment.context as? Application
        app?.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        // On a fullscreen change the view is switched first and then reattached with its surface
        // kept, so the client is not handed a new surface. Nothing happens without a view or when
        // the view disables fullscreen handling.
        fullscreenCoordinator.addFullscreenListener(object : FullscreenListener {
            override fun onFullscreenChanged(isFullscreen: Boolean) {
                val playerView = this@OasisPlayer.playerView ?: return
                if (playerView.disableFullscreenHandling) return
                playerView.setFullscreen(isFullscreen)
                // Reattach without releasing the current surface
                client?.attachPlayerView(playerView, releasePreviousSurfaceView = false)
            }
        })

        // This goes through on(), so the handler is stored in playerState before afterInit runs
        // and is replayed onto every client created later.
        on(OasisCoreEvent.REQUIRE_RECOMMENDATIONS) {
            askForRecommendations()
        }
        // This is an open call from init, so a subclass override runs before the subclass's own
        // property initializers.
        afterInit()
    }

    /**
     * Called at the end of construction; creates the core client.
     */
    protected open fun afterInit() {
        createOasisCoreClient()
    }

    /**
     * This is a fallback for players that were never destroyed; destroy() runs its teardown
     * through the player scope.
     */
    protected fun finalize() {
        if (!isDestroyed) {
            Lumber.w("OasisPlayer instance has been garbage-collected but was not properly destroyed. Destroying it now...")
            destroy()
        }
    }

    protected fun createOasisCoreClient() {
        // Cancelling any pending setup first keeps at most one creation job running.
        cancelOasisCoreClientOperation()
        coreClientJob = scope.launch {
            try {
                ensureActive()
                val newClient = environment.provideOasisCoreClient()
                prepareCoreClient(newClient)
                // The client is published only after prepareCoreClient has replayed the state, so
                // the public methods never forward to a half-prepared client.
                client = newClient
            } catch (error: Throwable) {
                // A cancelled setup is no failure: the UI is left as it is.
                if (error is CancellationException) throw error
                val oasisError = OasisError(
                    type = OasisErrorType.UNKNOWN,
                    message = error.message,
                    cause = error
                )
                // The UI is reset before the error state is set, so the UI shows only the error.
                uiHolder.reset()
                uiHolder.setState(
                    UiStateData(
                        error = oasisError,
                    )
                )
                // Rethrowing makes the creation job complete exceptionally.
                throw error
            }
        }
    }

    /**
     * Only an OasisCoreClient is cleared and destroyed; any other client type stays in place,
     * because the return leaves the whole function. Its destroy is launched without waiting for
     * it.
     */
    protected fun destroyOasisCoreClient() {
        cancelOasisCoreClientOperation()
        client?.let {
            if (it !is OasisCoreClient) return
            client = null
            scope.launch { it.destroy() }
        }
    }

    protected fun cancelOasisCoreClientOperation() {
        coreClientJob?.cancel()
        coreClientJob = null
    }

    fun setPlayerView(playerView: PlayerView?) {
        Utils.checkMainThread()
        if (activity == null) Lumber.w("No activity has been set for the player. Please set OasisPlayer.activity to ensure that the player can properly handle activity lifecycle")
        // The public overload always releases the current surface; internal hand-overs between
        // players use false instead.
        setPlayerView(playerView, releaseCurrentSurfaceView = true)
    }

    private fun setPlayerView(playerView: PlayerView?, releaseCurrentSurfaceView: Boolean) {
        // Setting the same view again is a no-op, so no detach/attach cycle happens.
        if (this.playerView == playerView) return

        client?.detachPlayerView(releaseCurrentSurfaceView)
        this.playerView?.oasisPlayer = null
        this.playerView = playerView
        if (playerView == null) return
        // A view belongs to one player at a time. Its previous player lets go of it without
        // releasing the surface, because this player takes the view over at once.
        val oldPlayer = playerView.oasisPlayer
        oldPlayer?.setPlayerView(null, releaseCurrentSurfaceView = false)
        playerView.oasisPlayer = this
        // Without a client the view is only stored, and prepareCoreClient attaches it later.
        client?.attachPlayerView(playerView)
    }

    fun addUi(ui: UiInterface) {
        Utils.checkMainThread()
        (ui as? OasisUiView)?.oasisPlayer = WeakReference(this)
        uiHolder.addUi(ui)
    }

    fun removeUi(ui: UiInterface) {
        Utils.checkMainThread()
        uiHolder.removeUi(ui)
    }

    fun addFriendlyObstruction(view: View) {
        // The list accepts duplicates, and removing drops only one matching entry; every stored
        // view is replayed onto a new client.
        playerState.friendlyObstructionViews += view
        client?.addFriendlyObstruction(view)
    }

    fun removeFriendlyObstruction(view: View) {
        playerState.friendlyObstructionViews -= view
        client?.removeFriendlyObstruction(view)
    }

    /**
     * The holder itself is handed to the client in setup, so trackers added at any time go through
     * it.
     */
    fun addTracker(tracker: TrackerInterface) = trackerHolder.addTracker(tracker)

    fun removeTracker(tracker: TrackerInterface) = trackerHolder.removeTracker(tracker)

    fun addContent(contentResource: ContentResource) = addContent(listOf(contentResource))

    open fun addContent(contentResources: List<ContentResource>) {
        Utils.checkMainThread()
        // contentResources only grows, so a new client receives every batch ever added, while a
        // live client receives just this batch.
        playerState.contentResources += contentResources

        client?.addContent(contentResources)
    }

    /**
     * This is null without a client, even after setPlaylistIndex has recorded a value.
     */
    val playlistIndex: Int?
        get() = client?.getPlaylistIndex()

    open fun setPlaylistIndex(index: Int) {
        Utils.checkMainThread()
        playerState.playlistIndex = index

        client?.setPlaylistIndex(index)
    }

    fun play() {
        Utils.checkMainThread()
        playerState.playWhenReady = true
        client?.play()
    }

    fun pause() {
        Utils.checkMainThread()
        playerState.playWhenReady = false
        client?.pause()
    }

    fun seekTo(seconds: Double) {
        Utils.checkMainThread()
        // Seeks are not recorded in playerState, so a seek made before a client exists is dropped.
        client?.seekTo(seconds)
    }

    fun seekTo(timestamp: Date) {
        Utils.checkMainThread()
        // The date's epoch milliseconds go to the same client seek call as a Double.
        client?.seekTo(timestamp.time.toDouble())
    }

    fun seekToLive() {
        Utils.checkMainThread()
        client?.seekTo(0.0)
    }

    fun mute() {
        Utils.checkMainThread()
        playerState.muted = true
        client?.mute()
    }
    fun unmute() {
        Utils.checkMainThread()
        playerState.muted = false
        client?.unmute()
    }

    fun on(event: OasisCoreEvent, handler: (Map<String, Any>) -> Unit) {
        Utils.checkMainThread()
        // Duplicate registrations are both kept and both replayed.
        playerState.coreEventHandlers += Pair(event, handler)
        client?.registerEventListener(event, handler)
    }

    private fun askForRecommendations() {
        // Recommendations are requested only when the latest UI state has a now-playing item and a
        // provider is set.
        val nowPlaying = uiHolder.latestUiState?.nowPlaying ?: return
        val recommendationsProvider = recommendationsProvider ?: return
        // The provider call may suspend; the result reaches the client only if, by then, it is an
        // OasisCoreClient.
        scope.launch {
            val recommendations = recommendationsProvider.provideRecommendations(nowPlaying)
            (client as? OasisCoreClient)?.setRecommendations(recommendations)
        }
    }

    /**
     * On an already destroyed player cb runs at once on the caller's thread; otherwise teardown
     * runs in the background and cb follows it.
     */
    fun destroy(abortReason: String? = null, cb: (() -> Unit)? = null) {
        if (isDestroyed) {
            cb?.invoke()
            return
        }
        // NonCancellable: onDestroy cancels the scope, which would otherwise stop cb from firing.
        scope.launch(NonCancellable) {
            destroyAndJoin(abortReason = abortReason)
            cb?.invoke()
        }
    }

    /**
     * Suspends until teardown is done; the compare-and-set makes sure onDestroy runs at most once
     * across all callers.
     */
    suspend fun destroyAndJoin(abortReason: String? = null) {
        withContext(Dispatchers.Main) {
            if (atomicIsDestroyed.compareAndSet(false, true)) {
                onDestroy(abortReason = abortReason)
            }
        }
    }

    /**
     * Teardown order: fullscreen listeners, lifecycle callbacks, client, UI, recorded state, then
     * the scope, which also cancels a pending client creation.
     */
    protected open suspend fun onDestroy(abortReason: String?) {
        Lumber.d("OasisPlayer DESTROY")

        fullscreenCoordinator.removeAllFullscreenListeners()
        val app = environment.context as? Application
        app?.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        client?.destroy(abortReason)
        uiHolder.clear()
        // A fresh PlayerState drops stored content, handlers and obstruction views.
        playerState = PlayerState()

        // Cancelling the player scope also cancels a coroutine of that scope running this method
        // (destroy() runs it NonCancellable), so keep it last.
        scope.cancel() // super awesome: this makes the destroy coroutine cancel itself 😮
    }

    /**
     * Runs on the main thread. A client that is not an OasisCoreClient fails the cast in setup,
     * which goes to the catch below and is destroyed.
     */
    protected open suspend fun prepareCoreClient(client: OasisPlayerClient) {
        withContext(Dispatchers.Main) {
            try {
                ensureActive()
                // Order matters!
                (client as OasisCoreClient).setup(
                    uiInterface = uiHolder,
                    fullscreenCoordinator = fullscreenCoordinator,
                    trackerHolder = trackerHolder,
                )
                // Activity, silent playback and view are applied right after setup and before any
                // content.
                client.setActivity(activity)
                client.silentPlayback = silentPlayback
                playerView?.let { client.attachPlayerView(it) }

                playerState.coreEventHandlers.forEach {
                        (event, handler) -> client.registerEventListener(event, handler)
                }
                playerState.friendlyObstructionViews.forEach { client.addFriendlyObstruction(it) }
                client.silentPlayback = playerState.silentPlayback
                client.setContentResourceEnhancer(contentResourceEnhancer)
                // All recorded content is added before the playlist index is set; play() comes
                // last, once content, index, mute and lifecycle state are in place.
                client.addContent(playerState.contentResources)
                playerState.playlistIndex?.let { client.setPlaylistIndex(it) }
                if (playerState.muted) client.mute()
                if (playerState.isActivityPaused) client.onActivityPaused()
                if (playerState.isActivityStopped) client.onActivityStopped()
                if (playerState.playWhenReady) client.play()
            } catch (exception: Throwable) {
                Lumber.e(exception, "Error setting up OasisCoreClient")
                // Destroy the partly set up client before rethrowing
                withContext(NonCancellable) {
                    client.destroy()
                }
                throw exception
            }
        }
    }

    /**
     * Records caller intent independently of any client, so it can be replayed; onDestroy replaces
     * it whole.
     */
    data class PlayerState(
        var playWhenReady: Boolean = false,
        var muted: Boolean = false,
        var contentResources: List<ContentResource> = listOf(),
        var playlistIndex: Int? = null,
        var silentPlayback: Boolean = false,
        var coreEventHandlers: List<Pair<OasisCoreEvent, (Map<String, Any>) -> Unit>> = listOf(),
        var isActivityPaused: Boolean = false,
        var isActivityStopped: Boolean = false,
        var friendlyObstructionViews: List<View> = listOf(),
    )

    /**
     * Each callback ignores activities other than the weakly held one. Started/stopped and
     * paused/resumed are recorded so that a client created later gets the current state.
     */
    private inner class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        /**
         * Creation, saving state and destruction of the activity are not tracked.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {
            if (activity != weakActivity.get()) return
            playerState.isActivityStopped = false
            client?.onActivityStarted()
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity != weakActivity.get()) return
            client?.onActivityResumed()
            playerState.isActivityPaused = false

            // Re-triggers a view update.
            uiHolder.updateAllUis()
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity != weakActivity.get()) return
            playerState.isActivityPaused = true
            client?.onActivityPaused()
        }

        override fun onActivityStopped(activity: Activity) {
            if (activity != weakActivity.get()) return
            playerState.isActivityStopped = true
            client?.onActivityStopped()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
    }
}
