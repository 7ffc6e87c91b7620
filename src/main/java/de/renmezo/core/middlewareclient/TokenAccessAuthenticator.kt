/*
 * Retries requests whose challenged response body contains "Unauthorized", using a renewed token
 * in the usertoken header; returning null makes OkHttp give up.
 */
package de.renmezo.core.middlewareclient

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAccessAuthenticator(private val tokenAccessInterface: TokenAccessInterface) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.body()?.string()?.contains("Unauthorized") == true) {

            val oldAccessToken = tokenAccessInterface.accessToken()

            val newAccessToken = synchronized(this) {
                // If another thread has already changed the token, reuse that token instead of
                // renewing again.
                if (oldAccessToken == tokenAccessInterface.accessToken()) {
                    tokenAccessInterface.renewAccessToken()
                } else {
                    tokenAccessInterface.accessToken()
                }
            }

            // A null token from renewal also ends the retry.
            return if (newAccessToken != null) {
                response.request().newBuilder().header(Constants.USER_AUTH_HEADER_KEY, newAccessToken).build()
            } else {
                null
            }
        } else {
            return null
        }
    }
}
