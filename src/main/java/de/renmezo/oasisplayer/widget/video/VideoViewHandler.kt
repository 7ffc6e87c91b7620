package de.renmezo.oasisplayer.widget.video

import android.view.SurfaceHolder
import de.renmezo.oasisplayer.player.PlayerInterface

/**
 * Hands a player view's surface and subtitle view to a player, and takes them back.
 */
class VideoViewHandler {

    private var playerView: PlayerView? = null
    private var playerInterface: PlayerInterface? = null

    /**
     * The player follows the surface's life: it gets the surface once created and loses it when
     * destroyed.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            playerInterface?.setSurface(holder.surface)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            playerInterface?.clearSurface()
        }
    }

    /** Attaches [playerView] to [playerInterface]; the view attached before is detached, its surface released if asked. */
    fun attach(playerView: PlayerView, playerInterface: PlayerInterface, releasePreviousSurfaceView: Boolean) {
        // Detach first: it removes the callback from the old view's holder and clears both fields,
        // which are set anew below.
        this.playerInterface?.let { detach(it, releasePreviousSurfaceView) }
        this.playerView = playerView
        this.playerInterface = playerInterface
        playerView.surfaceHolder.addCallback(surfaceCallback)
        // A surface that already exists gets no surfaceCreated call, so a valid one is handed over
        // at once.
        playerView.surfaceHolder.surface?.takeIf { it.isValid }?.let { playerInterface.setSurface(it) }
        playerInterface.setSubtitleView(playerView.subtitleView)
    }

    /** Detaches the attached view from [playerInterface], clearing the player's surface if asked. */
    fun detach(playerInterface: PlayerInterface, releaseSurfaceView: Boolean) {
        playerView?.surfaceHolder?.removeCallback(surfaceCallback)
        // Without release the player keeps the surface it had; the subtitle view is always taken
        // back.
        if (releaseSurfaceView) playerInterface.clearSurface()
        playerInterface.setSubtitleView(null)
        playerView = null
        this.playerInterface = null
    }

    fun release() {
        // Does nothing when no player is attached.
        playerInterface?.let { detach(it, true) }
    }
}
