/*
 * Holds one shared OkHttpClient, optionally with a disk cache in the app's cache directory, and
 * hands out builders derived from a single base client. enableCache only has an effect if it runs
 * before okHttpClient is first read.
 */
package de.renmezo.oasisplayer.network

import android.content.Context
import de.renmezo.oasisplayer.utils.Lumber
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient

object NetworkClient  {
    private val internalOkHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OkHttpClient() }

    private var cacheDir: File? = null
    /**
     * Default cache size in bytes, replaced by any size passed to enableCache.
     */
    private var cacheSize = 2596864L
    private var wasOkHttpClientCreated = false

    val okHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        newOkHttpClientBuilder().also {
            cacheDir?.let { cache -> it.cache(Cache(cache, cacheSize)) }
        }.build().also {
            wasOkHttpClientCreated = true
        }
    }

    fun enableCache(context: Context, size: Long? = null) {
        // The size is stored even when it is too late to enable the cache.
        size?.let { cacheSize = it }

        if (wasOkHttpClientCreated) {
            Lumber.w("Cannot enable OkHttpClient cache because the common instance has been already created!")
        } else {
            cacheDir = context.cacheDir
        }
    }

    fun newOkHttpClientBuilder(): OkHttpClient.Builder {
        // Builders from newBuilder share the base client's connection pool and dispatcher, so
        // derived clients reuse those resources.
        return internalOkHttpClient.newBuilder()
    }
}
