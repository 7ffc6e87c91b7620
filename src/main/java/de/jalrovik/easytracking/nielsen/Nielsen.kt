/*
 * Adapts AppSdk to the NielsenWrapper interface: the constructor builds one AppSdk from the app
 * info and passes itself in as the SDK's event notifier. Each playback call is forwarded to that
 * instance, and destroy closes it. After destroy every forwarding call does nothing, because the
 * instance is null.
 */
package de.jalrovik.easytracking.nielsen

import android.content.Context

import com.nielsen.app.sdk.AppSdk
import com.nielsen.app.sdk.IAppNotifier

import org.json.JSONObject

internal class Nielsen(
    context: Context,
    appInfo: JSONObject,
    debug: Boolean
) : NielsenWrapper, IAppNotifier {
    private var nielsenAppApi: AppSdk? = null

    init {
        // The debug key is written into the passed JSONObject itself, before AppSdk reads it.
        if (debug) appInfo.put("nol_devDebug", "DEBUG")
        nielsenAppApi = AppSdk(context, appInfo, this)
    }

    /**
     * Closes the AppSdk instance, so its resources do not outlive this wrapper.
     */
    override fun destroy() {
        super.destroy()
        nielsenAppApi?.close()
        nielsenAppApi = null
    }

    override fun loadMetaData(info: JSONObject) {
        nielsenAppApi?.loadMetadata(info)
    }

    override fun play(info: JSONObject) {
        nielsenAppApi?.play(info)
    }

    override fun playHead(position: Long) {
        nielsenAppApi?.setPlayheadPosition(position)
    }

    override fun stop() {
        nielsenAppApi?.stop()
    }

    override fun end() {
        nielsenAppApi?.end()
    }

    override fun setDebug(debug: Boolean) {
        // intentionally empty
    }

    override fun onAppSdkEvent(
        timestamp: Long,
        code: Int,
        description: String?
    ) {
        // intentionally empty
    }
}
