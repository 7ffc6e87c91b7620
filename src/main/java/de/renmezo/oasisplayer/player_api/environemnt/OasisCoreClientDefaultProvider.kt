/*
 * Hands out core clients from a pool, each built from a fetched configuration paired with a JS
 * bridge that is kept in a cache. Every get first fetches the configuration. If it differs from
 * the cached one, the old bridge is released, a new pair is cached and the pool is restarted. A
 * mutex guards the cache during fetch and destroy.
 */
package de.renmezo.oasisplayer.player_api.environemnt

import android.content.Context
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisplayer.config.OasisConfigurationFetcher
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.utils.Lumber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class OasisCoreClientDefaultProvider constructor(
    private val context: Context,
    scope: CoroutineScope,
    playerConfiguration: PlayerConfiguration,
    private val capacity: Int,
    private val configurationProvider: suspend () -> Configuration
    = { OasisConfigurationFetcher.fetchConfig(playerConfiguration, context.cacheDir) },
    private val jsBridgeProvider: suspend () -> JsBridge =
        createDefaultJsBridgeProvider(context),
    private val create: suspend (configuration: Configuration, jsBridge: JsBridgeHolder) -> OasisCoreClient =
        { configuration, jsBridgeHolder ->
            createOasisCoreClient(
                context,
                playerConfiguration,
                configuration,
                jsBridgeHolder
            )
        }
) : OasisCoreClientProvider {

    private var cache: Pair<Configuration, JsBridgeHolder>? = null

    // The pool builds instances with createClient and disposes of them with client.destroy, up to
    // capacity.
    private val pool: Pool<OasisCoreClient> =
        Pool(
            scope.coroutineContext,
            ::createClient,
            { client -> client.destroy() },
            capacity,
            8000L
        )
    private val cacheMutex = Mutex()

    init {
        pool.start()
    }

    override suspend fun get(): OasisCoreClient {
        // This runs before every hand-out, so configurationProvider is called on each get.
        fetch()
        Lumber.i(
            "hitting core client pool (size: ${pool.instancesInPool}/$capacity, " +
                "pool misses: ${pool.poolMissed} created total: ${pool.createdTotal})"
        )
        return pool.get()
    }

    override suspend fun destroy() {
        pool.stop()
        // The pool is stopped before the cached bridge is released; the cache itself is not
        // cleared.
        cacheMutex.withLock { cache?.run { second.release() } }
    }

    private suspend fun createClient(): OasisCoreClient {
        // The cache is read without the mutex, and fetch (which locks) runs only when nothing is
        // cached yet.
        val (configuration, jsBridgeHolder) = cache ?: fetch()
        return create(configuration, jsBridgeHolder)
    }

    private suspend fun fetch(): Pair<Configuration, JsBridgeHolder> {
        cacheMutex.withLock {
            val configuration = configurationProvider()
            // Configurations are compared by equality, so an equal configuration keeps the
            // existing bridge and pool.
            if (cache != null && cache?.first != configuration) {
                cache?.second?.release()
                cache = createConfigurationToJsBridge(configuration)
                pool.restart()
            } else if (cache == null) {
                cache = createConfigurationToJsBridge(configuration)
            }
            // Both branches assign the cache, and otherwise it was already set, so it is non-null
            // here.
            return cache!!
        }
    }

    private suspend fun createConfigurationToJsBridge(configuration: Configuration) =
        configuration to JsBridgeHolder(jsBridgeProvider())
}
