/*
 * Adapts SensicWrapper calls onto an S2SAgent that is built once per instance from the config URL,
 * media ID and context. Event methods pass their arguments unchanged to the agent. The stream
 * position is not pushed: setPosition only stores it in a PosCallback, which the agent was given
 * at construction and reads back through onCallback.
 */
package de.jalrovik.easytracking.sensic

import android.content.Context
import com.gfk.s2s.s2sagent.S2SAgent
import com.gfk.s2s.s2sagent.StreamPositionCallback

internal class Sensic(
        context: Context,
        configUrl: String,
        mediaId: String,
        debug: Boolean
) : SensicWrapper {

    /**
     * Must be declared before agent, because property initializers run in declaration order and
     * the S2SAgent constructor on the next line needs this instance.
     */
    private val videoPositionCallback = PosCallback()
    private var agent = S2SAgent(configUrl, mediaId, videoPositionCallback, context)

    override fun destroy() {
        super.destroy()
    }

    override fun setDebug(debug: Boolean) {
        // debug mode is ignored
    }

    /**
     * Only stores the value and sends nothing; the agent sees it the next time it invokes the
     * callback.
     */
    override fun setPosition(position: Int) {
        videoPositionCallback.position = position
    }

    override fun impression(contentId: String, customParams: Map<String, String>?) {
        agent.impression(contentId, customParams)
    }

    override fun playStreamOnDemand(
            contentId: String, streamId: String, options: Map<String, String>, customParams: Map<String, String>
    ) {
        agent.playStreamOnDemand(contentId, streamId, options, customParams)
    }

    override fun playStreamLive(
            contentId: String, streamStart: String, streamOffset: Int, streamId: String,
            options: Map<String, String>, customParams: Map<String, String>
    ) {
        agent.playStreamLive(contentId, streamStart, streamOffset, streamId, options, customParams)
    }

    override fun volume(volume: String) {
        agent.volume(volume)
    }

    override fun screen(screen: String) {
        agent.screen(screen)
    }

    override fun stop() {
        agent.stop()
    }

    override fun skip() {
        agent.skip()
    }

    /**
     * Provides the video position to a [S2SAgent].
     */
    private class PosCallback : StreamPositionCallback {
        /**
         * Starts at 0, so the agent reads 0 until the first setPosition.
         */
        var position: Int = 0

        override fun onCallback() = position

    }

}
