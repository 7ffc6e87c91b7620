/*
 * Turns 204 replies to GET requests into 404 when the encoded URL path contains any configured
 * fragment; every other response passes through as is.
 */
package de.renmezo.core.middlewareclient

import okhttp3.Interceptor
import okhttp3.Response

import timber.log.Timber

class MiddlewareResponseRewriteInterceptor(vararg paths: String) : Interceptor {

    private val paths: Array<out String> = paths

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        if (request.method() != "GET" || response.code() != 204) {
            return response
        }

        // Matching is by substring, so a fragment "list" also matches the path /api/watchlist/1.
        if (paths.any { request.url().encodedPath().contains(it) }) {
            Timber.d("Rewrite path `${request.url().encodedPath()}` from response code 204 to 404.")
            response = response.newBuilder().code(404).build()
        }
        return response
    }

}
