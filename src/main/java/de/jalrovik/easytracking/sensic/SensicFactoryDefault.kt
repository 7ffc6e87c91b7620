package de.jalrovik.easytracking.sensic

import android.content.Context

/**
 * The default implementation of [SensicFactory] that uses [Sensic]s to wrap the SDK.
 */
internal class SensicFactoryDefault(private val context: Context) : SensicFactory {

    /**
     * Every call builds a new agent, so callers should keep one wrapper per enable.
     */
    override fun getSensic(configUrl: String, mediaId: String, debug: Boolean): SensicWrapper = Sensic(context, configUrl, mediaId, debug)

}
