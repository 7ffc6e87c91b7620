/*
 * Builds a JsBridge whose XHR requests go through the shared OkHttp client with a device-and-OS
 * user agent, then prepares its JavaScript global scope and loads the bundled oasis-native script.
 * createDefaultJsBridgeProvider returns a suspend factory, so each call builds a new bridge.
 * Bridge errors are logged on the main dispatcher, with start, script-evaluation and registration
 * errors at error level.
 */
package de.renmezo.oasisplayer.player_api.environemnt

import android.content.Context
import android.os.Build
import android.util.Log
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeConfig
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

fun createDefaultJsBridgeProvider(context: Context): suspend () -> JsBridge {
    return { createJsBridge(context) }
}

private suspend fun createJsBridge(context: Context): JsBridge {
    val jsBridgeConfig = JsBridgeConfig.standardConfig()
    jsBridgeConfig.xhrConfig.okHttpClient = NetworkClient.okHttpClient
    jsBridgeConfig.xhrConfig.userAgent = createUserAgent(context)
    val errorListenerJsBridge = object : JsBridge.ErrorListener(Dispatchers.Main) {
        override fun onError(error: JsBridgeError) {
            handleJsBridgeError(error)
        }
    }
    val result = JsBridge(jsBridgeConfig).apply {
        registerErrorListener(errorListenerJsBridge)
        // Defines global and window as globalThis and makes window.open a no-op before the native
        // script is evaluated, so these names exist when it runs.
        evaluateNoRetVal("var global = globalThis; var window = globalThis; window.open = function() {};")
        evaluateLocalFile(context,"js/oasis-native.js", false)
        // The logging flag is written into the script as a literal at the moment the bridge is
        // created.
        evaluateNoRetVal("oasisNative.setLoggingEnabled(${OasisEnvironment.isLoggingEnabled});")
    }
    return result
}

private suspend fun createUserAgent(context: Context): String {
    // Device info is read on the Default dispatcher, and the result has the form "<manufacturer>
    // <model> Android <release>".
    return withContext(Dispatchers.Default) {
        val device = Utils.getDeviceInfo(context).let { "${it.manufacturer} ${it.model}" }
        val os = "Android ${Build.VERSION.RELEASE}"
        "$device $os"
    }
}

private fun handleJsBridgeError(error: JsBridgeError) {
    val isFatal = when (error) {
        is JsBridgeError.StartError,
        is JsBridgeError.JsFileEvaluationError,
        is JsBridgeError.JsToNativeRegistrationError,
        is JsBridgeError.NativeToJsRegistrationError -> true
        else -> false
    }
    // Fatal errors are logged as errors, all others as warnings
    Timber.log(if (isFatal) Log.ERROR else Log.WARN, error)
}
