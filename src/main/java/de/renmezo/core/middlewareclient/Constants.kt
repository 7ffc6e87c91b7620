/*
 * Holds shared middleware client settings: timeouts in milliseconds, the user token header name,
 * and a helper that sets the timeouts on an OkHttp builder.
 */
package de.renmezo.core.middlewareclient

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

internal object Constants {
    val TIMEOUT_CONNECT = TimeUnit.SECONDS.toMillis(15)
    val TIMEOUT_READ = TimeUnit.SECONDS.toMillis(20)
    val TIMEOUT_WRITE = TimeUnit.SECONDS.toMillis(20)
    val USER_AUTH_HEADER_KEY = "usertoken"

    /**
     * Sets connect to 15000 ms, and read and write to 20000 ms each.
     */
    fun applyDefaultTimeouts(builder: OkHttpClient.Builder) {
        builder.connectTimeout(TIMEOUT_CONNECT, TimeUnit.MILLISECONDS)
        builder.readTimeout(TIMEOUT_READ, TimeUnit.MILLISECONDS)
        builder.writeTimeout(TIMEOUT_WRITE, TimeUnit.MILLISECONDS)
    }
}
