package de.renmezo.oasisplayer.player_api

import android.content.Context
import de.renmezo.oasisplayer.config.OasisConfigurationException
import de.renmezo.oasisplayer.error.oasisCoroutineExceptionHandler
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.oasisui.UiHolder
import de.renmezo.oasisplayer.player_api.environemnt.OasisCoreClientDefaultProvider
import de.renmezo.oasisplayer.player_api.environemnt.OasisCoreClientProvider
import de.renmezo.oasisplayer.utils.Lumber
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The OasisEnvironment provides access to the API to create OasisPlayer instances and clean
 * up the resources required by them when done.
 *
 * @property scope               A coroutine scope which this instance makes use of.
 */
class OasisEnvironment @Throws(OasisConfigurationException::class) internal constructor(
    val context: Context,
    internal val scope: CoroutineScope,
    val playerConfiguration: PlayerConfiguration,
    private val oasisCoreClientProvider: OasisCoreClientProvider,
    private val playerCoroutineScopeProvider: () -> CoroutineScope = {
        CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]) + oasisCoroutineExceptionHandler("OasisPlayer"))
    },
    private val uiHolderProvider: () -> UiHolder = {
        UiHolder()
    },
    private val fullscreenCoordinatorProvider: () -> FullscreenCoordinator = {
        FullscreenCoordinator()
    }
) {

    private val isDestroyed = AtomicBoolean(false)

    init {
        Lumber.d("OasisEnvironment INIT")
        // Runs on every construction, before any player is requested.
        NetworkClient.enableCache(context)
    }

    companion object {
        @JvmStatic
        var isLoggingEnabled: Boolean = false
            set(value) {
                // Repeated sets of the same value are ignored, so the tree is not planted twice.
                if (value != field) {
                    field = value
                    if (field) {
                        Lumber.plant(object : Lumber.DebugPalmTree() {
                            override fun createStackElementTag(element: StackTraceElement): String {
                                // Appends the source line, e.g. a tag "PlayerView" becomes
                                // "PlayerView:42".
                                return super.createStackElementTag(element) + ":" + element.lineNumber
                            }
                        })
                    } else {
                        // Removes every planted tree, not only the one planted above.
                        Lumber.uprootAll()
                    }
                }
            }

        @JvmStatic
        var useJsDebugger: Boolean = false
    }

    /**
     * Create a new OasisEnvironment on the application context and a main scope.
     *
     * @param context           Context for this OasisEnvironment to operate in
     * @param playerPoolSize    Number of OasisCoreClient instances to create, to be used for OasisPlayer instances
     */
    @Throws(OasisConfigurationException::class)
    constructor(
        context: Context,
        playerConfiguration: PlayerConfiguration,
        playerPoolSize: Int = 2
    ) : this(context.applicationContext, MainScope(), playerConfiguration, playerPoolSize)

    /**
     * Create a new OasisEnvironment with a CoroutineScope and a default OasisCoreClient provider.
     *
     * @param context           Context for this OasisEnvironment to operate in
     * @param coroutineScope    CoroutineScope for the coroutines to be launched in
     * @param playerPoolSize    Number of OasisCoreClient instances to create, to be used for OasisPlayer instances
     */
    @Throws(OasisConfigurationException::class)
    private constructor(
        context: Context,
        coroutineScope: CoroutineScope,
        playerConfiguration: PlayerConfiguration,
        playerPoolSize: Int = 2
    ) : this(
        context,
        coroutineScope,
        playerConfiguration,
        OasisCoreClientDefaultProvider(context, coroutineScope, playerConfiguration, playerPoolSize)
    )

    internal suspend fun provideOasisCoreClient(): OasisCoreClient {
        // Throws IllegalStateException once destroy has begun, so no core client is handed out
        // after cleanup.
        ensureActive()
        return oasisCoreClientProvider.get()
    }

    internal fun providePlayerCoroutineScope(): CoroutineScope {
        // A new scope is built per call; callers own it and should cancel it themselves.
        return playerCoroutineScopeProvider()
    }

    internal fun provideUiHolder(): UiHolder {
        return uiHolderProvider()
    }

    internal fun provideFullscreenCoordinator(): FullscreenCoordinator {
        return fullscreenCoordinatorProvider()
    }

    /**
     * Clean up all resources from this OasisEnvironment, launching the cleanup in its own [scope].
     * Destroyed instances and resources are then not reusable anymore.
     */
    fun destroy() {
        // A quick pre-check to skip launching; a racing call is still filtered by the
        // compareAndSet in destroyAndJoin.
        if (isDestroyed.get()) {
            return
        }
        scope.launch {
            destroyAndJoin()
        }
    }

    /**
     * Suspending variant of [destroy], which returns once the cleanup on [Dispatchers.Main] is done.
     */
    suspend fun destroyAndJoin() {
        withContext(Dispatchers.Main) {
            // The flag flips only here, on the main thread, so concurrent calls run the cleanup
            // once; later calls do nothing.
            if (isDestroyed.compareAndSet(false, true)) {
                oasisCoreClientProvider.destroy()
                // Cancelling the scope last lets the provider finish its cleanup first; afterwards
                // nothing launched in this scope runs, including coroutines of players built from
                // it.
                scope.cancel()
            }
        }
    }

    /**
     * Clean up as much as possible if automatically we ended up in the finalizer and were not destroyed previously.
     */
    protected fun finalize() {
        if (isDestroyed.get()) {
            return
        }
        // Runs on the finalizer thread; destroy only launches the cleanup, so it needs the scope
        // to still have a dispatcher able to run it.
        Lumber.w("OasisEnvironment instance has been garbage-collected but was not properly destroyed. Destroying it now...")
        destroy()
    }

    private fun ensureActive() {
        check(!isDestroyed.get()) { "OasisEnvironment is already destroyed." }
    }
}
