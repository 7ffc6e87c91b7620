/*
 * Wraps a SimpleExoPlayer behind PlayerInterface and turns ExoPlayer callbacks into events on a
 * PlayerStateListenerHolder. setContent builds a media source, creates a new player when none
 * exists or the mime type or DRM changes, and prepares it. The inner ExoPlayerListenerImpl marks
 * the content prepared on its first READY state, replays the pendingPlayerState held in the
 * companion object (so every instance shares it), and reports finished seeks through
 * pendingSeekInfo. Volume and mute work through isMuted, volumeAfterUnmute and silentPlayback, and
 * a system volume receiver stays registered from construction until release. Load errors are
 * either reported at once or tolerated for up to 30 seconds while buffering.
 */
package de.renmezo.oasisplayer.player

import android.content.Context
import android.media.AudioManager
import android.view.Surface
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.MimeTypes
import com.google.gson.GsonBuilder
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.oasiscore.ApiCallOrigin
import de.renmezo.oasisplayer.utils.Lumber
import de.renmezo.oasisplayer.utils.toOasisError
import java.io.IOException
import java.util.Date

class ExoPlayerInterfaceImpl(private val context: Context, private val playerName: String) :
        PlayerInterface {
    /**
     * Null until setContent runs initPlayer, and null again after releasePlayer; every use goes
     * through ?. so calls made without a player do nothing.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Kept so playWhenReady knows whether it may forward to the player, and so initPlayer can
     * attach the surface to a newly created player.
     */
    private var surface: Surface? = null
    private var subtitleView: SubtitleView? = null
    /**
     * The listener registered on the current player, kept so it can be removed again when the view
     * or the player changes.
     */
    private var textOutput: TextOutput? = null
    private var _silentPlayback = false
    /**
     * Compared in shouldRecreatePlayer; while it is null, onPlayerStateChanged ignores every state
     * change.
     */
    private var currentVideoSource: JSSource? = null
    /**
     * Set true on the first READY after a prepare, and false on setContent, stop, IDLE, ENDED and
     * re-prepare; while false, seeks are dropped and getVolume reads the system volume.
     */
    private var isContentPrepared = false
    /**
     * Start of a run of non-fatal load errors during buffering; cleared when the state leaves
     * BUFFERING.
     */
    private var initialLoadErrorTimestamp: Date? = null
    internal var isMuted = false
    /**
     * The level to restore on unmute while the player volume is held at 0, or the level chosen
     * while silent playback is on.
     */
    private var volumeAfterUnmute: Float? = null
    private var eventLogger: EventLogger? = null
    /**
     * Set by the seek methods, then read and cleared in onSeekProcessed.
     */
    private var pendingSeekInfo: PendingSeekInfo? = null

    override var silentPlayback: Boolean
        get() = _silentPlayback
        set(newValue) {
            // The flag changes before mute runs, so turning silent playback off unmutes.
            if (newValue == _silentPlayback) return
            _silentPlayback = newValue
            mute(newValue, ApiCallOrigin.API.origin)
        }

    /**
     * True from the moment a seek method records a pending seek until onSeekProcessed, stop,
     * setContent or a rejected seek clears it.
     */
    override val isSeeking: Boolean
        get() = pendingSeekInfo != null

    /**
     * While silent, a system volume change only becomes the level to restore; otherwise it ends
     * any mute and is applied as a user-originated volume.
     */
    private val volumeChangeReceiver: VolumeChangeReceiver =
        object : VolumeChangeReceiver(AUDIO_STREAM_TYPE) {
            override fun onSystemVolumeChanged(volume: Float) {
                if (silentPlayback) {
                    volumeAfterUnmute = volume
                    return
                }
                isMuted = false
                volumeAfterUnmute = null
                setVolume(volume, ApiCallOrigin.USER.origin)
            }
        }

    override val isStalled: Boolean
        get() {
            return player?.playbackState == Player.STATE_BUFFERING
        }

    override val isDrm: Boolean
        get() {
            // Compares the DRM type mapped from the current source with CLEAR.
            return DrmType.fromJsSourceDrm(currentVideoSource?.drm) != DrmType.CLEAR
        }

    /**
     * The value always lands in the backing field but reaches the player only while a surface is
     * set; setSurface pushes the stored value later, so a play request made before a surface
     * exists takes effect once one arrives.
     */
    override var playWhenReady: Boolean = false
        set(newValue) {
            Lumber.d(
                    "$playerName setPlayWhenReady: $newValue " +
                            if (surface != null) " (surface ready)" else " (surface cleared)"
            )

            if (surface != null) {
                player?.playWhenReady = newValue
            }

            // Runs on every set, so starting or pausing may first jump to the live edge when the
            // position has fallen behind the seekable range.
            checkIfLivePositionInRange()
            field = newValue
        }

    internal val playerEventListener = ExoPlayerListenerImpl()
    internal val analyticsListener = AnalyticsListenerImpl()

    /**
     * Owns the track selector and bandwidth meter that initPlayer hands to every player it
     * creates.
     */
    private val mediaSourceBuilder = MediaSourceBuilder(playerEventListener, context)

    private val listenerHolder = PlayerStateListenerHolder(playerName)

    /**
     * Clearing the source first makes later state callbacks from this stop get ignored, and the
     * player is rewound to 0 for the next use.
     */
    override fun stop() {
        Lumber.d("$playerName stop: ")
        currentVideoSource = null
        isContentPrepared = false
        pendingSeekInfo = null
        player?.playWhenReady = false
        player?.stop()
        player?.seekTo(0)
    }

    // seekToInternal shouldn't be called outside this class directly
    private fun seekToInternal(positionTo: Long) {
        // Seeks before preparation are dropped together with the pendingSeekInfo set by the
        // callers, so isSeeking does not stay true.
        if (!isContentPrepared) {
            pendingSeekInfo = null
            return
        }
        player?.let { exoPlayer ->
            val currentPosition = exoPlayer.currentPosition
            // Duration is C.TIME_UNSET while it is unknown, which is handled just below.
            val duration = exoPlayer.duration

            // A target past a known duration blocks the seek; with C.TIME_UNSET any target is
            // allowed.
            if (duration != C.TIME_UNSET && positionTo > duration) {
                // For example, with a duration of 60000 a target of 70000 is rejected and the
                // pending seek is dropped.
                Lumber.w("Cannot seekTo $positionTo. Value is larger than video duration = $duration")
                pendingSeekInfo = null
                return
            }

            Lumber.d("$playerName seekTo: from=$currentPosition to=$positionTo duration=$duration")
            // The pending seek stays set here and is cleared in onSeekProcessed once ExoPlayer
            // reports the seek.
            exoPlayer.seekTo(positionTo)
        }
    }

    /**
     * The starting position is recorded before seekToInternal runs because that method clears the
     * record when it rejects the seek.
     */
    override fun seekTo(positionTo: Long) {
        pendingSeekInfo = PendingSeekInfo(
                isSeekInLivestream = false,
                positionFrom = currentPosition
        )
        seekToInternal(positionTo)
    }

    /**
     * Turns a wall-clock time into a position in the current window by subtracting the window's
     * wall-clock start. For example, a window starting at epoch ms 1000000 and a timestamp of
     * 1150000 give a seek to 150000.
     */
    override fun seekTo(timestamp: Date) {
        player?.let { exoPlayer ->
            val currentWindowIndex = exoPlayer.currentWindowIndex
            // Returns without recording a pending seek when there is no window or when the window
            // has no wall-clock start.
            if (currentWindowIndex < 0) return

            // Try to get the current window of the player, return if not present
            val currentWindow = try {
                exoPlayer.currentTimeline.getWindow(currentWindowIndex, Timeline.Window())
            } catch (ex: Exception) {
                return
            }

            val windowStartTime = currentWindow.windowStartTimeMs
            if (windowStartTime == C.TIME_UNSET) return

            val playerPosition = exoPlayer.currentPosition
            val windowStartTimeInDate = Date(windowStartTime).toString()
            val windowPositionInFirstPeriod = Date(currentWindow.positionInFirstPeriodMs)
            val windowDuration = currentWindow.durationMs

            Lumber.d("SeekToTimestamp: ---")
            Lumber.d("SeekToTimestamp: windowStartTime = $windowStartTimeInDate")
            Lumber.d("SeekToTimestamp: windowPositionInFirstPeriod = $windowPositionInFirstPeriod")
            Lumber.d("SeekToTimestamp: playerPosition = $playerPosition")
            Lumber.d("SeekToTimestamp: windowDuration = $windowDuration")
            Lumber.d("SeekToTimestamp: seek position = ${timestamp.time - windowStartTime}")

            // Live seeks record the wall-clock start so onSeekProcessed can report timestamps
            // rather than positions.
            pendingSeekInfo = PendingSeekInfo(
                    isSeekInLivestream = true,
                    timestampFrom = currentTimestamp
            )
            seekToInternal(timestamp.time - windowStartTime)
        }
    }

    override fun seekToLive() {
        player?.let { exoPlayer ->
            val playerPosition = exoPlayer.currentPosition
            // The distance to live is only logged; the seek below goes to the window's default
            // position.
            val newPosition = getDistanceToLive() ?: 0L

            Lumber.d("seekToLive: ---")
            Lumber.d("SeekToTimestamp: playerPosition = $playerPosition")
            Lumber.d("SeekToTimestamp: seek position = $newPosition")

            pendingSeekInfo = PendingSeekInfo(
                    isSeekInLivestream = true,
                    timestampFrom = currentTimestamp
            )
            exoPlayer.seekToDefaultPosition()
        }
    }

    /**
     * Silent playback forces the muted state whatever shouldMute says.
     */
    override fun mute(shouldMute: Boolean, origin: String?) {
        isMuted = shouldMute || silentPlayback
        Lumber.d("$playerName mute: $shouldMute")

        // Before preparation the mute is also stored so applyPendingPlayerState replays it at the
        // first READY.
        if (!isContentPrepared) {
            pendingPlayerState = pendingPlayerState.copy(muted = isMuted, origin = origin)
        }

        if (isMuted) {
            // getVolume returns a saved volumeAfterUnmute first, so muting twice keeps the
            // original level. For example, at 0.8 muting saves 0.8 and sets the player to 0;
            // unmuting sets 0.8 back and clears the saved value.
            volumeAfterUnmute = getVolume()
            player?.volume = 0f
        } else {
            volumeAfterUnmute?.let {
                player?.volume = it
                volumeAfterUnmute = null
            }
        }

        Lumber.d("volume: shouldMute=$shouldMute isMuted=$isMuted volume=${getVolume()}")
        // After preparation the emitted volume is the saved level, not 0, so listeners see the
        // level together with muted=true.
        emitVolumeAndMute(getVolume(), isMuted, origin)
    }

    override fun setDucked(isDucked: Boolean) {
        // Ducking overwrites the player volume directly; a muted player stays silent.
        if (isMuted) return
        // Undocking sets 1.0 and does not restore any earlier volume.
        player?.volume = if (isDucked) 0.5f else 1f
    }

    override fun addPlayerStateListener(playerStateListener: PlayerInterface.PlayerStateListener) {
        listenerHolder.add(playerStateListener)
    }

    override fun removePlayerStateListener(playerStateListener: PlayerInterface.PlayerStateListener) {
        listenerHolder.remove(playerStateListener)
    }

    override fun getAllListeners(): Set<PlayerInterface.PlayerStateListener> {
        return listenerHolder.callbacks
    }

    override fun clearListeners() {
        listenerHolder.clear()
    }

    /**
     * Builds the media source before any new player is created; the source depends only on the
     * mediaSourceBuilder, not on the player.
     */
    override fun setContent(jsSource: JSSource, initialPositionMs: Long?) {
        Lumber.d("setContent: $playerName | $jsSource")
        pendingSeekInfo = null
        val mediaSource = mediaSourceBuilder.buildMediaSource(jsSource)

        // A new player is made when there is no player, no previous source, or a change in mime
        // type or DRM.
        if (shouldRecreatePlayer(jsSource)) {
            initPlayer()
        }

        isContentPrepared = false
        currentVideoSource = jsSource

        // The initial position is set before prepare, and prepare resets the position only when
        // none was given, so this seek is kept.
        initialPositionMs?.let {
            player?.seekTo(it)
        }

        listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.PREPARING)
        player?.prepare(mediaSource, initialPositionMs == null, false)
        // Listeners get PREPARING before prepare and the content notice after it.
        listenerHolder.onContentSet(jsSource)
    }

    private fun emitVolumeAndMute(volume: Float, muted: Boolean, origin: String?) {
        listenerHolder.onVolumeChanged(
                volume,
                muted,
                origin
        )
    }

    override fun getSurface(): Surface? {
        return surface
    }

    override fun setSurface(surface: Surface) {
        Lumber.d("$playerName setSurface: $surface")

        // Setting the same surface again does nothing, and does not push playWhenReady to the
        // player again.
        if (surface == this.surface) {
            return
        }

        val oldSurface = this.surface
        this.surface = surface
        if (oldSurface != null) {
            Lumber.i("Applying a surface change in ExoPlayer!")
        }
        player?.run {
            setVideoSurface(surface)
            // Inside run the left side is the player's own flag; the right side is this wrapper's
            // stored value.
            playWhenReady = this@ExoPlayerInterfaceImpl.playWhenReady
        }
    }

    override fun setSubtitleView(subtitleView: SubtitleView?) {
        // Compared by identity; passing null detaches the old view without attaching a new one.
        if (this.subtitleView === subtitleView) {
            return
        }

        // will unset existing cues also
        clearTextOutput()

        subtitleView?.let {
            // method will also set field textOutput when text output was set
            setTextOutput(it, player)
        }

        // The field is replaced only after clearTextOutput, which needs the old view to clear its
        // cues.
        this.subtitleView = subtitleView
    }

    private fun setTextOutput(subtitleView: SubtitleView, player: SimpleExoPlayer?) {
        // The output is recorded even when no player exists yet; initPlayer later replaces it with
        // one registered on the new player.
        val newTextOutput = TextOutput { subtitleView.onCues(it) }
        player?.addTextOutput(newTextOutput)
        textOutput = newTextOutput
    }

    private fun clearTextOutput() {
        subtitleView?.setCues(null)
        textOutput?.let {
            player?.removeTextOutput(it)
            textOutput = null
        }
    }

    override fun clearSubtitle() {
        // Clears the preferred text language on the shared track selector.
        val newParameters = mediaSourceBuilder.trackSelector.buildUponParameters()
                .setPreferredTextLanguage(null)
                .build()
        mediaSourceBuilder.trackSelector.parameters = newParameters
    }

    /**
     * Changes the track selector only when a track with the same language exists, and returns that
     * player-side subtitle with its own label; returns null and leaves the selection as it is
     * otherwise.
     */
    override fun selectSubtitle(subtitle: Subtitle): Subtitle? {
        val playerMappedSubtitle = findPlayerMappedSubtitleByLanguage(subtitle)
        playerMappedSubtitle?.let {
            val newParameters = mediaSourceBuilder.trackSelector.buildUponParameters()
                    .setPreferredTextLanguage(it.language)
                    .build()
            mediaSourceBuilder.trackSelector.parameters = newParameters
        }
        return playerMappedSubtitle
    }

    private fun findPlayerMappedSubtitleByLanguage(subtitle: Subtitle): Subtitle? {
        // With no mapped track info yet the range is empty and the result is null.
        val mappedTrackInfo = mediaSourceBuilder.trackSelector.currentMappedTrackInfo
        return (0 until (mappedTrackInfo?.rendererCount ?: 0))
                .mapNotNull {
                    mappedTrackInfo?.getTrackGroups(it)
                }
                .flatMap {
                    findTextTracks(it)
                }
                .firstOrNull {
                    it.language == subtitle.language
                }
    }

    /**
     * Pauses the player but leaves the stored playWhenReady value, so a later setSurface resumes
     * with it.
     */
    override fun clearSurface() {
        Lumber.d("clearSurface")
        player?.playWhenReady = false
        surface = null
        player?.clearVideoSurface()
    }

    override val duration: Long?
        get() {
            player?.let {
                // Live windows report no duration, and neither does an unknown duration.
                if (currentWindow?.isLive == true) {
                    return null
                }

                return it.duration.let { duration ->
                    if (duration == C.TIME_UNSET) null else duration
                }
            }

            return null
        }
    override val currentPosition: Long
        get() = player?.currentPosition ?: 0L
    override val bufferedPosition: Long
        get() = player?.bufferedPosition ?: 0L
    /**
     * The window's wall-clock start plus the playback position; for example, a start of 1000000
     * and a position of 5000 give 1005000 ms.
     */
    override val currentTimestamp: Date?
        get() {
            player?.let {
                currentWindow?.let {
                    if (it.windowStartTimeMs == C.TIME_UNSET) return null
                    return Date(
                            it.windowStartTimeMs + (player?.currentPosition ?: 0)
                    )
                }
            }

            return null
        }

    private val currentWindow: Timeline.Window?
        get() {
            player?.let { exoPlayer ->
                val currentWindowIndex = exoPlayer.currentWindowIndex
                if (currentWindowIndex < 0) return null
                return try {
                    // getWindow can throw for an index outside the timeline; that case gives null.
                    exoPlayer.currentTimeline?.getWindow(currentWindowIndex, Timeline.Window())
                } catch (ex: Exception) {
                    return null
                }
            }
            return null
        }

    /**
     * Window duration minus position; for example, a 120000 ms window at position 90000 is 30000
     * ms behind live.
     */
    override fun getDistanceToLive(): Long? {
        player?.let { exoPlayer ->
            val currentWindowIndex = exoPlayer.currentWindowIndex
            if (currentWindowIndex < 0) return null
            val window = try {
                exoPlayer.currentTimeline.getWindow(currentWindowIndex, Timeline.Window())
            } catch (ex: Exception) {
                return null
            }
            return window.durationMs - exoPlayer.currentPosition

        }

        return null
    }

    override fun getTimeshift(): Long? {
        player?.let { exoPlayer ->
            val currentWindowIndex = exoPlayer.currentWindowIndex
            if (currentWindowIndex < 0) return null
            val window = try {
                exoPlayer.currentTimeline.getWindow(currentWindowIndex, Timeline.Window())
            } catch (ex: Exception) {
                return null
            }
            // Capped at 0, so only a position behind the default one counts; position 50000 with
            // default 60000 gives -10000, and any position past the default gives 0.
            return minOf(exoPlayer.currentPosition - window.defaultPositionMs, 0L)
        }
        return null
    }

    override fun getSeekableRange(): DoubleArray? {
        player?.let { exoPlayer ->
            val currentWindowIndex = exoPlayer.currentWindowIndex
            if (currentWindowIndex < 0) return null
            val window = try {
                exoPlayer.currentTimeline.getWindow(currentWindowIndex, Timeline.Window())
            } catch (ex: Exception) {
                return null
            }
            // Both ends are wall-clock ms: the window start, and the start plus the default
            // position.
            val start = window.windowStartTimeMs
            val end = start + window.defaultPositionMs
            return doubleArrayOf(start.toDouble(), end.toDouble())
        }

        return null
    }

    override fun getBufferPercentage(): Int {
        return player?.bufferedPercentage ?: 0
    }

    override fun isMuted(): Boolean {
        return isMuted
    }

    /**
     * Before preparation the level comes from the system music stream; after it, a saved unmute
     * level takes priority over the player volume, so a muted player reports its level from before
     * the mute.
     */
    override fun getVolume(): Float {
        if (!isContentPrepared) {
            return volumeChangeReceiver.getVolume(context)
        }

        // With no player the default level of 1 is used.
        return volumeAfterUnmute ?: player?.volume ?: defaultPlayerState.volume!!
    }

    override fun setVolume(volume: Float, origin: String?) {
        // Always recorded, even after preparation, so the next first READY replays the latest
        // volume.
        pendingPlayerState = pendingPlayerState.copy(volume = volume, origin = origin)

        // While silent the level is only stored for later and reported together with the current
        // mute state.
        if (silentPlayback) {
            volumeAfterUnmute = volume
            emitVolumeAndMute(volume, isMuted, origin)
            return
        }

        // Applying a level outside silent playback ends any mute.
        player?.volume = volume
        isMuted = false
        volumeAfterUnmute = null
        emitVolumeAndMute(volume, false, origin)
    }

    /**
     * Returns false only when a player and a previous source exist and both mime type and DRM
     * match.
     */
    private fun shouldRecreatePlayer(newJsSource: JSSource): Boolean {
        player?.let {
            currentVideoSource?.let { currentVideoSource ->
                if (currentVideoSource.mimetype != newJsSource.mimetype) {
                    return true
                }
                return currentVideoSource.drm != newJsSource.drm
            }
            return true
        }

        return true
    }

    override fun release() {
        // The receiver registered in init is unregistered only here.
        volumeChangeReceiver.unregister(context)

        Lumber.d("$playerName release: ")
        releasePlayer()
        // RELEASED is sent before the listeners are cleared so they still receive it.
        listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.RELEASED)
        clearListeners()
    }

    override fun releasePlayer() {
        Lumber.d("$playerName releasePlayer: $player")
        // Text output and surface are detached before the player goes away; clearSurface also
        // pauses it.
        clearTextOutput()
        subtitleView = null
        clearSurface()
        player?.let {
            it.removeListener(playerEventListener)
            it.removeAnalyticsListener(analyticsListener)
            it.removeMetadataOutput(playerEventListener)
            eventLogger?.let { eventLogger ->
                it.removeListener(eventLogger)
                it.removeAnalyticsListener(eventLogger)
                it.removeMetadataOutput(eventLogger)
            }
            it.release()
        }
        player = null
    }

    /**
     * currentPlaybackState holds the previous state so transitions can be detected; isPlayedBefore
     * hides PAUSE events until a PLAY has been reported and is never reset.
     */
    inner class ExoPlayerListenerImpl : DefaultExoPlayerListener() {
        private var currentPlaybackState = Player.STATE_IDLE
        private var isPlayedBefore = false

        override fun onMetadata(metadata: Metadata) {
            super.onMetadata(metadata)
            Lumber.d("onMetadata $metadata")

            // Only EventMessage entries are handled; each payload is decoded as UTF-8 JSON that
            // must be an object, and anything else is logged and skipped.
            val parsedMetadata = (0 until metadata.length()).map {
                metadata.get(it)
            }

            parsedMetadata.forEach {
                if (it is EventMessage) {
                    try {
                        val rawMetadata = GsonBuilder()
                                .create()
                                .fromJson(String(it.messageData), Map::class.java)
                                as? Map<String, Any> ?: throw Exception("Cannot parse data")
                        listenerHolder.onMetadataReceived("EMSG", rawMetadata)
                    } catch (ex: Exception) {
                        Lumber.e("Error parsing metadata event: $ex")
                    }
                }
            }

        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)

            if (currentVideoSource == null) {
                // ignore events while no content is set
                return
            }

            val log = "$playerName onPlayerStateChanged: playWhenReady: $playWhenReady " +
                    "playbackState: before=$currentPlaybackState, after=$playbackState, " +
                    "position=$currentPosition, duration= $duration"
            Lumber.d(log)

            val lastPlaybackState = currentPlaybackState
            currentPlaybackState = playbackState

            // cancel error timer after playback was recovered
            if (lastPlaybackState == Player.STATE_BUFFERING && playbackState != Player.STATE_BUFFERING) {
                initialLoadErrorTimestamp = null
            }

            when (playbackState) {
                Player.STATE_IDLE -> {
                    isContentPrepared = false
                }

                Player.STATE_BUFFERING -> {
                    // BUFFERING is emitted only on entering the state, not on repeated buffering
                    // callbacks.
                    if (lastPlaybackState != Player.STATE_BUFFERING) {
                        listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.BUFFERING)
                    }
                    skipToEndIfBufferingNearEnd()
                }

                Player.STATE_READY -> {
                    // The first READY after a prepare emits PREPARED and replays the pending
                    // volume and mute.
                    if (!isContentPrepared) {
                        isContentPrepared = true
                        listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.PREPARED)
                        applyPendingPlayerState()
                    }

                    // READY is emitted only when the player comes out of buffering.
                    if (lastPlaybackState == Player.STATE_BUFFERING) {
                        listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.READY)
                    }

                    when (playWhenReady) {
                        true -> {
                            listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.PLAY)
                            isPlayedBefore = true
                        }
                        false ->
                            // filter out initial paused event.
                            if (isPlayedBefore) listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.PAUSE)
                    }
                }

                Player.STATE_ENDED -> {
                    // ENDED is reported only on a transition from a state other than IDLE.
                    if (lastPlaybackState != playbackState && lastPlaybackState != Player.STATE_IDLE)
                        listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.ENDED)
                    isContentPrepared = false
                }
            }
        }

        override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
        ) {
            super.onTracksChanged(trackGroups, trackSelections)
            val availableSubtitleTracks = findTextTracks(trackGroups)
            // An empty list of text tracks is not reported.
            if (availableSubtitleTracks.isNotEmpty()) {
                listenerHolder.onTextTracksUpdated(availableSubtitleTracks)
            }
        }

        /**
         * Forces the end when buffering stalls within 500 ms of it; for example, duration 60000
         * and position 59700 leave 300, so the player seeks to 60000. Live content has no duration
         * and is never affected.
         */
        private fun skipToEndIfBufferingNearEnd() {
            val duration = this@ExoPlayerInterfaceImpl.duration
            if (duration != null && duration > 0L && currentPosition >= 0L && duration - currentPosition < 500) {
                Lumber.e("onPlayerStateChanged: force seekTo end")
                player?.seekTo(duration)
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            super.onPlayerError(error)
            // Every error is reported first; recovery is decided afterwards.
            listenerHolder.onError(error.toOasisError())

            // re-prepare the media source after falling behind the live window
            if (error.cause is BehindLiveWindowException) {
                Lumber.w("BehindLiveWindowException -> re-preparing media source")
                // Rebuilds the media source from the current source and prepares again from the
                // player's current state.
                val videoSource = currentVideoSource ?: return
                val mediaSource = mediaSourceBuilder.buildMediaSource(videoSource)
                isContentPrepared = false
                listenerHolder.onPlayerEvent(PlayerInterface.PlayerEvent.PREPARING)
                player?.prepare(mediaSource)
            } else {
                player?.stop()
            }
        }

        override fun onSeekProcessed() {
            super.onSeekProcessed()
            pendingSeekInfo?.let {
                // Live seeks report wall-clock times when a current timestamp exists; in the other
                // case the position pair is used with a missing start taken as 0.
                if (it.isSeekInLivestream && it.timestampFrom != null) {
                    currentTimestamp?.let { timestamp: Date ->
                        listenerHolder.onSeekTo(it.timestampFrom, timestamp)
                    }
                } else {
                    listenerHolder.onSeekTo(it.positionFrom ?: 0, currentPosition)
                }
            }
            pendingSeekInfo = null
        }

        override fun onLoadError(
                windowIndex: Int,
                mediaPeriodId: MediaSource.MediaPeriodId?,
                loadEventInfo: LoadEventInfo?,
                mediaLoadData: MediaLoadData?,
                error: IOException?,
                wasCanceled: Boolean
        ) {
            super.onLoadError(
                    windowIndex,
                    mediaPeriodId,
                    loadEventInfo,
                    mediaLoadData,
                    error,
                    wasCanceled
            )

            if (error == null) {
                val playbackError =
                        OasisError(OasisErrorType.INTERNAL, null, "Unknown ExoPlayer load error", null)
                listenerHolder.onError(playbackError)
                player?.stop()
                return
            }

            // Fatal errors are reported and stop playback at once; the rest depend on the playback
            // state.
            val isFatal =
                    CustomLoadErrorHandlingPolicy.isFatal(error)

            if (isFatal) {
                val playbackError = OasisError(OasisErrorType.PLAYBACK, null, null, error)
                listenerHolder.onError(playbackError)
                player?.stop()
                return
            }

            // non-fatal errors while buffering are tolerated up to MAX_LOAD_ERROR_RETRY_DURATION_MSECS
            when (currentPlaybackState) {
                Player.STATE_BUFFERING -> {
                    // The first non-fatal error during buffering only starts the timer.
                    if (initialLoadErrorTimestamp == null) {
                        // set timer for accepting an occurred error
                        initialLoadErrorTimestamp = Date()
                        return  // error not fatal (so far)
                    }

                    val errorDuration = Date().time - initialLoadErrorTimestamp!!.time

                    Lumber.w("Playback error: retry duration = $errorDuration")

                    // For example, an error 31000 ms after the first one exceeds the 30000 ms
                    // limit and stops playback; at 20000 ms it is only logged.
                    if (errorDuration > MAX_LOAD_ERROR_RETRY_DURATION_MSECS) {
                        val oasisError = OasisError(
                                OasisErrorType.PLAYBACK_NETWORK_CONNECTION_PROBLEM, null, null,
                                error.cause
                        )
                        listenerHolder.onError(oasisError)
                        player?.stop()
                    }
                }
                // Non-fatal load errors while ready or ended are ignored.
                Player.STATE_READY -> {
                }
                Player.STATE_ENDED -> {
                }
                // With no active playback, a non-fatal load error is reported as a network problem
                // right away.
                Player.STATE_IDLE -> {
                    val playbackError =
                            OasisError(
                                    OasisErrorType.PLAYBACK_NETWORK_CONNECTION_PROBLEM, null, null,
                                    error.cause
                            )
                    listenerHolder.onError(playbackError)
                    player?.stop()
                }
            }
        }
    }

    /**
     * Forwards display size and video format changes from ExoPlayer's analytics callbacks.
     */
    inner class AnalyticsListenerImpl : AnalyticsListener {

        override fun onVideoSizeChanged(
                eventTime: AnalyticsListener.EventTime,
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
        ) {
            super.onVideoSizeChanged(
                    eventTime,
                    width,
                    height,
                    unappliedRotationDegrees,
                    pixelWidthHeightRatio
            )
            // The width is scaled by the pixel aspect ratio and truncated; for example, 1280 wide
            // with a ratio of 1.5 reports 1920.
            listenerHolder.onVideoSizeChanged(
                    (width * pixelWidthHeightRatio).toInt(),
                    height
            )
        }

        override fun onDecoderInputFormatChanged(
                eventTime: AnalyticsListener.EventTime,
                trackType: Int,
                format: Format
        ) {
            super.onDecoderInputFormatChanged(eventTime, trackType, format)

            // Format changes of audio and text tracks are not forwarded.
            if(trackType == C.TRACK_TYPE_VIDEO) {
                listenerHolder.onVideoInputFormatChanged(
                        format
                )
            }
        }
    }

    /**
     * Volume is applied before mute so a pending mute saves the pending volume as its restore
     * level; the other order would end the mute again. The shared pending state is reset
     * afterwards.
     */
    private fun applyPendingPlayerState() {
        Lumber.d("applyPendingPlayerState = $pendingPlayerState")
        pendingPlayerState.volume?.let {
            setVolume(it, pendingPlayerState.origin)
        }
        pendingPlayerState.muted?.let {
            mute(it, pendingPlayerState.origin)
        }

        pendingPlayerState = PlayerState()
    }

    private fun initPlayer() {
        // The old player's playWhenReady is carried over to the new one; the start position is
        // only logged.
        val wasPlayWhenReady = player?.playWhenReady
        val startPosition = player?.currentPosition
        player?.clearVideoSurface()
        player?.release()
        Lumber.d("initPlayer: playWhenReady=$wasPlayWhenReady startPosition=$startPosition")

        player = SimpleExoPlayer.Builder(context)
                .setBandwidthMeter(mediaSourceBuilder.bandwidthMeter)
                .setTrackSelector(mediaSourceBuilder.trackSelector)
                .setLoadControl(DefaultLoadControl())
                .build()
                .also {
                    // Each new player gets its own EventLogger.
                    eventLogger = EventLogger(playerName, mediaSourceBuilder.trackSelector)
                }


        player?.let {
            it.addListener(playerEventListener)
            it.addAnalyticsListener(analyticsListener)
            it.addMetadataOutput(playerEventListener)

            val newVolume = volumeChangeReceiver.getVolume(context)
            // Listeners get the system volume and the pending mute state, or the current one when
            // none is pending.
            emitVolumeAndMute(newVolume, pendingPlayerState.muted ?: isMuted, null)

            eventLogger?.let { eventLogger ->
                it.addListener(eventLogger)
                it.addAnalyticsListener(eventLogger)
                it.addMetadataOutput(eventLogger)
            }

            it.playWhenReady = wasPlayWhenReady ?: false
            it.setAudioAttributes(
                    AudioAttributes.Builder()
                            .setContentType(C.CONTENT_TYPE_MOVIE)
                            .setUsage(C.USAGE_MEDIA)
                            .build(),
                    false
            )
            // A surface and subtitle view set before the player existed are attached here.
            surface?.let { surface ->
                it.setVideoSurface(surface)
            }
            subtitleView?.let { subtitleView ->
                clearTextOutput()
                setTextOutput(subtitleView, it)
            }
        }
    }

    /**
     * Only the first format of each group is checked; groups with a text MIME type and a language
     * become subtitles with that label and language.
     */
    private fun findTextTracks(trackGroups: TrackGroupArray): List<Subtitle> {
        return (0 until trackGroups.length)
                .map { trackGroups[it] }
                .mapNotNull {
                    if (it.length > 0) {
                        val format = it.getFormat(0)
                        if ((MimeTypes.getTrackType(format.sampleMimeType) == C.TRACK_TYPE_TEXT) && format.language != null) {
                            Subtitle(format.label, format.language)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }

    }

    /**
     * Jumps to live when the wall-clock position has fallen before the start of the seekable
     * range; for example, timestamp 900 with a range start of 1000 seeks to live.
     */
    private fun checkIfLivePositionInRange() {
        val timestamp = currentTimestamp?.time?.toDouble()
        val rangeStart = getSeekableRange()?.get(0)

        if (timestamp != null && rangeStart != null && timestamp < rangeStart) {
            seekToLive()
        }
    }

    /**
     * VOD seeks fill positionFrom and live seeks fill timestampFrom.
     */
    data class PendingSeekInfo(
            // seek in live or not
            val isSeekInLivestream: Boolean,
            // Seek in video, in units of milliseconds
            val positionFrom: Long? = null,
            // Seek in video, in units of milliseconds
            val positionTo: Long? = null,
            // Seek in live, in units of timestamp
            val timestampFrom: Date? = null,
            // Seek in live, in units of timestamp
            val timestampTo: Date? = null
    )

    companion object {
        private const val AUDIO_STREAM_TYPE = AudioManager.STREAM_MUSIC
        /**
         * Time in ms that non-fatal load errors during buffering are tolerated before playback
         * stops.
         */
        private const val MAX_LOAD_ERROR_RETRY_DURATION_MSECS: Long = 30000
        /**
         * Supplies the volume of 1 that getVolume uses when there is no player.
         */
        private val defaultPlayerState = PlayerState(false, 1f)
        /**
         * Lives in the companion object, so every instance reads and writes the same pending
         * state.
         */
        internal var pendingPlayerState = PlayerState()
    }

    init {
        // Registered at construction so volume changes are tracked before any content is set.
        volumeChangeReceiver.register(context)
    }
}
