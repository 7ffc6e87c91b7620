/*
 * Updates the user token on requests that already carry a usertoken header, replacing its value
 * with the current access token and adding an environment header.
 */
package de.renmezo.core.middlewareclient

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenAccessInterceptor(private val tokenAccessInterface: TokenAccessInterface, production: Boolean) : Interceptor {

    /**
     * The header value is "prod" in production, else "qa".
     */
    private val environment = if (production) "prod" else "qa"

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val accessToken = tokenAccessInterface.accessToken()

        // Without a current token, the original request is sent unchanged.
        val request = if (needsAccessKey(originalRequest.headers()) && accessToken != null) {
            originalRequest.newBuilder()
                    .header(Constants.USER_AUTH_HEADER_KEY, accessToken)
                    .header("environment", environment)
                    .build()
        } else {
            originalRequest
        }
        return chain.proceed(request)
    }

    private fun needsAccessKey(headers: Headers): Boolean {
        return headers.get(Constants.USER_AUTH_HEADER_KEY) != null
    }
}
