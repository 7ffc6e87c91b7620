/*
 * Defines what callers can do with a player and what they hear back from it. Callers read playback
 * state such as position, buffering, live distance, timeshift and volume. They control content,
 * seeking, volume, ducking, surface and subtitles. Content is loaded with setContent, optionally
 * starting at a given position. Registered PlayerStateListener objects receive lifecycle events,
 * errors, seeks, volume changes, metadata, format and size changes, and subtitle track updates.
 */
package de.renmezo.oasisplayer.player

import android.view.Surface
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.ui.SubtitleView
import de.renmezo.oasisplayer.error.OasisError
import java.util.Date

/**
 * Interface to define the interactions with a player.
 */
interface PlayerInterface {

    val isDrm: Boolean
    var playWhenReady: Boolean
    val duration: Long?
    fun getVolume(): Float
    val isStalled: Boolean
    val currentPosition: Long
    val currentTimestamp: Date?
    fun getTimeshift(): Long?
    fun getSeekableRange(): DoubleArray?
    val bufferedPosition: Long
    fun getBufferPercentage(): Int
    fun getDistanceToLive(): Long?
    fun isMuted(): Boolean
    var silentPlayback: Boolean
    val isSeeking: Boolean
    fun getSurface(): Surface?
    fun setSurface(surface: Surface)

    fun addPlayerStateListener(playerStateListener: PlayerStateListener)
    fun selectSubtitle(subtitle: Subtitle): Subtitle?
    fun setSubtitleView(subtitleView: SubtitleView?)
    fun clearSubtitle()
    fun clearSurface()
    /**
     * initialPositionMs defaults to null when the caller gives no start position.
     */
    fun setContent(jsSource: JSSource, initialPositionMs: Long? = null)
    fun mute(shouldMute: Boolean, origin: String?)
    fun setVolume(volume: Float, origin: String?)
    /**
     * Seeks by a position value; the Date overload below seeks by wall-clock time.
     */
    fun seekTo(positionTo: Long)
    fun seekTo(timestamp: Date)
    fun seekToLive()
    fun stop()
    fun setDucked(isDucked: Boolean)
    fun release()
    fun releasePlayer()
    fun clearListeners()
    fun removePlayerStateListener(playerStateListener: PlayerStateListener)
    fun getAllListeners(): Collection<PlayerStateListener>

    /**
     * Lifecycle states reported to listeners through onPlayerEvent.
     */
    enum class PlayerEvent {
        PREPARING,
        PREPARED,
        BUFFERING,
        READY,
        PLAY,
        PAUSE,
        ENDED,
        RELEASED
    }

    interface PlayerStateListener {
        fun onPlayerEvent(event: PlayerEvent)
        fun onError(e: OasisError)
        fun onContentSet(jsSource: JSSource)
        fun onSeekTo(from: Long, to: Long)
        /**
         * Companion to the Long overload for timestamp seeks; either side may be null.
         */
        fun onSeekTo(from: Date?, to: Date?)
        fun onVolumeChanged(volume: Float, isMuted: Boolean, origin: String?)
        fun onMetadataReceived(type: String, data: Map<String, Any>)
        fun onVideoInputFormatChanged(format: Format)
        fun onVideoSizeChanged(width: Int, height: Int)
        fun onTextTracksUpdated(subtitles: List<Subtitle>)
    }
}
