/*
 * Loads images from URLs into ImageViews off the main thread, shrinking each one to the view's
 * current size. The non-suspending fetchImage keeps one ImageFetchJob in the view's tag and
 * launches the suspending fetchImage. That function downloads and decodes through loadBitmap on
 * the IO dispatcher, then sets the result on the main dispatcher. clearImage cancels the tagged
 * job and empties the view.
 */
package de.renmezo.oasisplayer.oasisui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.utils.Lumber
import java.lang.ref.WeakReference
import kotlin.io.readBytes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.Request

object ImageViewUtils {

    private val okHttpClient = NetworkClient.okHttpClient

    /**
     * Asynchronously fetches and loads image at [imageUrl] to [imageView]
     */
    fun fetchImage(scope: CoroutineScope, imageUrl: String, imageView: ImageView, animate: Boolean = false) {
        // The view's tag holds the job for its last request, so a repeat call with the same URL
        // and size returns without relaunching, even when that job has already finished.
        val currentJob = imageView.tag
        if (currentJob is ImageFetchJob) {
            val url = currentJob.url
            val width = currentJob.width
            val height = currentJob.height
            if (url != imageUrl || width != imageView.width || height != imageView.height) {
                currentJob.job.cancel()
                imageView.tag = null
                // The tag was just cleared, so this call takes the launch path below.
                fetchImage(scope, imageUrl, imageView, animate)
            }
            return
        }
        imageView.tag = ImageFetchJob(
                job = scope.launch {
                    fetchImage(imageUrl, imageView, animate)
                },
                url = imageUrl,
                width = imageView.width,
                height = imageView.height
        )
    }

    /**
     * Loads the image at [imageUrl] and sets it to [imageView]
     */
    suspend fun fetchImage(imageUrl: String, imageView: ImageView, animate: Boolean = false) {
        // The weak reference lets the view be collected while the download runs, and the result is
        // then dropped.
        val imageViewRef = WeakReference(imageView)
        val url = HttpUrl.parse(imageUrl) ?: return
        val request = Request.Builder().url(url).build()
        // The size is read once, before loading. A view that is not yet laid out reports 0,
        // calculateInSampleSize then returns 0, and BitmapFactory treats that as no downsampling.
        val width = imageView.width
        val height = imageView.height
        val bitmap = loadBitmap(request, width, height)
        // check imageView is not cleared here
        withContext(Dispatchers.Main) {
            val imageView = imageViewRef.get() ?: return@withContext
            if (!animate) {
                imageView.setImageBitmap(bitmap)
                return@withContext
            }
            // animate Image loading

            if (imageView.drawable == null && bitmap != null) {
                // fade in
                imageView.alpha = (0f)
                imageView.scaleX = (0f)
                imageView.scaleY = (0f)
                // The view fades and scales in only when it was empty and a bitmap arrived. The
                // reverse case shrinks out, and any other case just swaps the bitmap.
                imageView.visibility = (View.VISIBLE)
                imageView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).setListener(null)
            } else if (imageView.drawable != null && bitmap == null) {
                // fade out
                imageView.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(300).setListener(null)
            }
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * Cancels the tagged job and clears the tag, so the next fetchImage call launches a new load.
     */
    fun clearImage(imageView: ImageView) {
        val currentJob = imageView.tag
        if (currentJob is ImageFetchJob) {
            currentJob.job.cancel()
            imageView.tag = null
        }
        imageView.setImageDrawable(null)
    }

    /**
     * Returns null when the call throws, when the response has no body, or when decoding throws.
     */
    private suspend fun loadBitmap(request: Request, viewWidth: Int, viewHeight: Int): Bitmap? = withContext(Dispatchers.IO) {
        val options = BitmapFactory.Options()
        val response = try {
            val call = okHttpClient.newCall(request)
            call.execute()
        } catch (e: Throwable) {
            Lumber.w("Cannot load image at ${request.url()}: $e")
            return@withContext null
        }
        val inputStream = response.body()?.byteStream() ?: return@withContext null
        // The whole body is held in memory because it is decoded twice.
        val inputBytes = inputStream.use { it.readBytes() }
        // The first pass only fills outWidth and outHeight, which then choose the sample size for
        // the real decode.
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.size, options)
        } catch (e : Throwable) {
            Lumber.w("Cannot decode image at ${request.url()}: $e")
            return@withContext null
        }
        val (imageWidth, imageHeight) = options.outWidth to options.outHeight
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateInSampleSize(imageWidth, imageHeight, viewWidth, viewHeight)
        return@withContext try {
            BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.size, options)
        } catch (e : Throwable) {
            Lumber.w("Cannot decode image at ${request.url()}: $e")
            null
        }
    }

    // largest power of two that keeps both decoded dimensions at least the requested size
    private fun calculateInSampleSize(srcWidth: Int, srcHeight: Int, reqWidth: Int, reqHeight: Int): Int {
        if (reqWidth <= 0 || reqHeight <= 0)
            return 0
        var inSampleSize = 1
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            val halfHeight: Int = srcHeight / 2
            val halfWidth: Int = srcWidth / 2
            // Example: a 4000x3000 source for a 1000x750 view gives halves of 2000x1500. The
            // checks at 1 and 2 pass, the check at 4 fails (1500/4 = 375 < 750), so 4 is returned
            // and the bitmap decodes to 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Records the URL and view size a job was launched for, so fetchImage can tell whether a new
     * request differs.
     */
    private data class ImageFetchJob(
            val job: Job,
            val url: String,
            val width: Int,
            val height: Int
    )

}
