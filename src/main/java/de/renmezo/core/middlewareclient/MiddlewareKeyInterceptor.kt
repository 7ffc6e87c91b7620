/*
 * Adds the channel specific API key as a "key" header to requests that lack one; the cross channel
 * key is not used here.
 */
package de.renmezo.core.middlewareclient

import okhttp3.Interceptor
import okhttp3.Response

internal class MiddlewareKeyInterceptor(private val apiKey: ApiKey) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // A key header already set by the caller wins and is never duplicated.
        return if (chain.request().header("key") != null) {
            chain.proceed(chain.request())
        } else {
            // Without a channel specific key the request goes through unchanged.
            apiKey.channelSpecificApiKey?.let {
                val newApiKeyRequest = chain.request().newBuilder()
                        .addHeader("key", it)
                        .build()
                chain.proceed(newApiKeyRequest)
            } ?: chain.proceed(chain.request())
        }
    }
}
