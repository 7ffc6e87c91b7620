/*
 * Reference-counts one JsBridge: the count starts at one, retain adds an owner, and the release
 * that reaches zero releases and clears the bridge.
 */
package de.renmezo.oasisplayer.player_api.environemnt

import de.renmezo.oasisjsbridge.JsBridge
import java.util.concurrent.atomic.AtomicInteger

internal class JsBridgeHolder(bridge: JsBridge) {
    private val retainCounter = AtomicInteger(1)
    private var bridge: JsBridge? = bridge
    fun get(): JsBridge {
        return bridge ?: error("BUG: JsBridgeHolder#get called after release")
    }
    fun release() {
        if (retainCounter.decrementAndGet() == 0) {
            bridge?.release()
            bridge = null
        }
    }
    fun retain(): JsBridge {
        // Checks the count before incrementing, so a retain after the final release throws.
        if (retainCounter.getAndIncrement() <= 0) error("BUG: JsBridgeHolder#retain called after release")
        return get()
    }
}
