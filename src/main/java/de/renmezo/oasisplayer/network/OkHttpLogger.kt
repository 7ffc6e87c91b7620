/*
 * Sends OkHttp's HTTP log messages to Lumber at verbose level under the tag OkHttp.
 */
package de.renmezo.oasisplayer.network

import de.renmezo.oasisplayer.utils.Lumber
import okhttp3.logging.HttpLoggingInterceptor

internal object OkHttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String?) {
        Lumber.tag("OkHttp").v(message)
    }
}
