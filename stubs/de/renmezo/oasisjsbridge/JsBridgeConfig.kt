// Stand-in for the maker's JS bridge library (a native JS engine that cannot be had here): a small
// working bridge on Rhino. This is its configuration: the OkHttp client and user agent that the
// JS XMLHttpRequest uses.
package de.renmezo.oasisjsbridge

import okhttp3.OkHttpClient

class JsBridgeConfig private constructor() {

    class XhrConfig {
        var okHttpClient: OkHttpClient? = null
        var userAgent: String? = null
    }

    val xhrConfig = XhrConfig()

    companion object {
        @JvmStatic
        fun standardConfig() = JsBridgeConfig()
    }
}
