package de.renmezo.oasisplayer.network

import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Suspends until OkHttp delivers the response; an IOException from the call is thrown from this
 * function instead.
 */
suspend fun Call.await() = suspendCancellableCoroutine<Response> {
    // Cancelling the coroutine cancels the HTTP call so the request does not keep running.
    it.invokeOnCancellation { cancel() }
    enqueue(object : Callback{
        override fun onFailure(call: Call, e: IOException) {
            it.resumeWith(Result.failure(e))
        }

        // The caller owns the returned response and must close it; a response that arrives after
        // the coroutine was cancelled is closed here.
        override fun onResponse(call: Call, response: Response) {
            it.resume(response) { response.close() }
        }
    })
}
