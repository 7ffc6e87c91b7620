/*
 * Adapts an OasisCast to OasisPlayerClient by forwarding pause, play and seekTo; the seek value is
 * passed on unchanged and treated as seconds.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.player_api.OasisPlayerClient

class OasisCastPlayerClient(private val oasisCast: OasisCast) : OasisPlayerClient {

    /**
     * Not implemented.
     */
    override var silentPlayback: Boolean = false

    override fun pause() {
        oasisCast.pause()
    }

    override fun play() {
        oasisCast.play()
    }

    override fun seekTo(secondsOrTimestamp: Double) {
        oasisCast.seekTo(secondsOrTimestamp)
    }
}
