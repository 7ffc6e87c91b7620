/*
 * Turns a playback position into a thumbnail bitmap. A subclass maps the position to a
 * sprite-sheet url and a rectangle; the base downloads and decodes that sprite, crops the
 * rectangle and may frame it in a border. One sprite is cached at a time, as its url paired with
 * its pending download, and setting url drops that cache and calls update(). The HTTP client,
 * scope, decoder and cropper are internal properties that can be replaced.
 */
package de.renmezo.oasisplayer.oasisui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect

import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.network.await
import de.renmezo.oasisplayer.utils.Lumber

import java.io.InputStream
import java.util.concurrent.CancellationException

import kotlin.reflect.KSuspendFunction2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

abstract class ThumbnailFetcherBase : ThumbnailFetcher {

    final override var url: String? = null
        set(value) {
            if (value == field)
                return
            field = value
            spriteCache?.let { it.cancel() }
            spriteCache = null
            update()
        }
    override var borderSize: Int = 0
    override var borderColor: Int = Color.WHITE

    data class ThumbnailData(val url: String, val rect: Rect)

    override suspend fun getThumbnail(pos: Double) : Bitmap? {
        val thumbnailData = getThumbnailData(pos) ?: return null
        val sprite = getOrFetchSprite(thumbnailData.url) ?: return null
        return extractThumbnailBitmapFunc(sprite, thumbnailData.rect)
    }

    abstract suspend fun getThumbnailData(pos: Double) : ThumbnailData?

    protected abstract fun update()

    /**
     * Callers asking for the same url await one shared Deferred instead of each starting a
     * download.
     */
    private var spriteCache: Pair<String, Deferred<Bitmap?>>? = null
    internal var scope = MainScope()
    internal var okHttpClient = NetworkClient.okHttpClient
    internal var decodeBitmapFunc: suspend (InputStream) -> Bitmap? =
        { inputStream -> withContext(Dispatchers.Default) { BitmapFactory.decodeStream(inputStream) } }
    internal var extractThumbnailBitmapFunc: KSuspendFunction2<Bitmap, Rect, Bitmap> = ::extractThumbnailFromSprite

    private suspend fun getOrFetchSprite(url: String) : Bitmap? {
        // A sprite already requested for the same url is awaited directly, unless its download
        // failed: then it is fetched again.
        spriteCache?.let { (cachedUrl, deferred) ->
            if (cachedUrl == url && !deferred.isCancelled) {
                return deferred.await()
            }
        }

        try {
            // A request for a different url replaces the cached download, so the older sprite is
            // never decoded into the cache.
            spriteCache?.let { it.cancel() }
            val deferredResult = scope.async { fetchSprite(url) }
            spriteCache = Pair(url, deferredResult)
            Lumber.d("Fetching thumbnail sprite (url = $url)...")
            return deferredResult.await().also {
                Lumber.d("Thumbnail sprite fetched")
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (e: Throwable) {
            Lumber.w(e, "Cannot fetch thumbnail sprite (url = $url)")
            return null
        }
    }

    private suspend fun fetchSprite(url: String): Bitmap? {
        // An unparsable url gives null without any request.
        val okUrl = HttpUrl.parse(url) ?: return null
        val request = Request.Builder().url(okUrl).build()
        val call = okHttpClient.newCall(request)
        val response = call.await()
        val inputStream = response.body()?.byteStream() ?: return null
        // Closing the stream releases the response and its connection.
        return inputStream.use { decodeBitmapFunc(it) }
    }

    private suspend fun extractThumbnailFromSprite(sprite: Bitmap, rect: Rect): Bitmap {
        return withContext(Dispatchers.Default) {
            // The rectangle must lie inside the sprite, or createBitmap throws.
            val bitmap = Bitmap.createBitmap(sprite, rect.left, rect.top, rect.width(), rect.height())
            // A zero or negative border returns the crop unframed.
            if (borderSize <= 0)
                return@withContext bitmap

            // With borderSize 2 and a 160x90 crop, the result is 164x94. It is filled with
            // borderColor and the crop is drawn at (2,2), leaving a 2-pixel frame on every side.
            Bitmap.createBitmap(
                bitmap.width + 2 * borderSize,
                bitmap.height + 2 * borderSize,
                bitmap.config
            ).apply {
                val canvas = Canvas(this)
                canvas.drawColor(borderColor)
                canvas.drawBitmap(bitmap, borderSize.toFloat(), borderSize.toFloat(), null)
            }
        }
    }
}
