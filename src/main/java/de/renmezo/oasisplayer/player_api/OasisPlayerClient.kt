/*
 * Declares the player-control contract: lifecycle hooks, event listeners, view attachment, content
 * and transport calls. Every method defaults to a no-op, so an implementer overrides only what it
 * supports, but silentPlayback has no default and must be provided.
 */
package de.renmezo.oasisplayer.player_api

import android.app.Activity
import android.view.View
import de.renmezo.oasisplayer.oasiscore.OasisCoreEvent
import de.renmezo.oasisplayer.widget.video.PlayerView

interface OasisPlayerClient {

    fun setActivity(activity: Activity?) {}

    fun setContentResourceEnhancer(enhancer: ContentResourceEnhancer?) {}

    fun onActivityStarted() {}

    fun onActivityResumed() {}

    fun onActivityPaused() {}

    fun onActivityStopped() {}

    fun registerEventListener(event: OasisCoreEvent, handler: (Map<String, Any>) -> Unit) {}

    /**
     * releasePreviousSurfaceView defaults to true, so callers that omit it ask for the earlier
     * surface view to be released.
     */
    fun attachPlayerView(
        playerView: PlayerView,
        releasePreviousSurfaceView: Boolean = true
    ) {
    }

    fun detachPlayerView(releaseSurfaceView: Boolean) {}

    fun addContent(contentResources: List<ContentResource>) {}

    fun pause() {}

    fun play() {}

    fun mute() {}

    fun unmute() {}

    fun seekTo(secondsOrTimestamp: Double) {}

    fun setPlaylistIndex(index: Int) {}

    /**
     * Without an override, no playlist index is reported.
     */
    fun getPlaylistIndex(): Int? {
        return null
    }

    var silentPlayback: Boolean

    suspend fun destroy(abortReason: String? = null) {}

    fun addFriendlyObstruction(view: View) {}

    fun removeFriendlyObstruction(view: View) {}

}
