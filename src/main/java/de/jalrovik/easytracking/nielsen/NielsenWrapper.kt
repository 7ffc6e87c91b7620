/*
 * Playback operations that the tracker forwards to the underlying SDK, on top of SDKWrapper.
 */
package de.jalrovik.easytracking.nielsen

import de.jalrovik.easytracking.SDKWrapper

import org.json.JSONObject

internal interface NielsenWrapper: SDKWrapper {
    fun play(info: JSONObject)
    fun stop()
    fun end()
    fun loadMetaData(info: JSONObject)
    fun playHead(position: Long)
}
