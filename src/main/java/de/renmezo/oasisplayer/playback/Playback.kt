/*
 * Calls from the JS core go through onMain before they touch the player, and player callbacks
 * become NativePlaybackEvent names pushed into the JS emitter by emit. loadSource and the seek
 * calls return Deferreds that stay open until the player reports the matching outcome. For a load
 * that is preparation or an error; for a seek it is the next seek report. pendingLoad, pendingSeek
 * and sourceFailed are the state shared between these calls and the listener. Construction
 * registers the listeners, and destroy releases the player.
 */
package de.renmezo.oasisplayer.playback

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.Format
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.oasiscore.ApiCallOrigin
import de.renmezo.oasisplayer.player.ExoPlayerInterfaceImpl
import de.renmezo.oasisplayer.player.JSSource
import de.renmezo.oasisplayer.player.PlayerInterface
import de.renmezo.oasisplayer.player.PlayerInterface.PlayerEvent
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player.VideoProtocol
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener
import de.renmezo.oasisplayer.widget.video.PlayerView
import java.util.Date
import java.util.concurrent.FutureTask
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The native player as the JS core sees it: the JS core calls this [PlaybackPlayerApi], and hears
 * the player's [NativePlaybackEvent]s through the JS object [jsApiValue], which holds this API as
 * `player` and the event emitter (`on`, `emitNativePlayerEvent`).
 */
class Playback(
    private val context: Context,
    jsBridge: JsBridge,
    private val fullscreenCoordinator: FullscreenCoordinator
) : PlaybackPlayerApi {

    /**
     * Calls from the JS core reach this player through onMain. setDucked and pauseWithAudioFocus
     * call it on the caller's thread.
     */
    val videoPlayer: PlayerInterface = ExoPlayerInterfaceImpl(context, "Playback")

    /**
     * Null until setPlayerView, and getBoundingClientRect returns null while it is.
     */
    var playerView: PlayerView? = null
        private set

    /**
     * Whatever registerJsToNativeInterface returns is spliced into this script as text and becomes
     * the function's argument, so the JS side receives this API as player. on appends a callback
     * to the list for its name. emitNativePlayerEvent walks a slice() copy, so a callback added
     * during an emission is first called on the next one. Events nobody listens to are dropped.
     */
    val jsApiValue: JsValue = JsValue(jsBridge, """
        (function (player) {
          var listeners = {};
          return {
            player: player,
            on: function (name, callback) { (listeners[name] = listeners[name] || []).push(callback); },
            emitNativePlayerEvent: function (name, payload) {
              (listeners[name] || []).slice().forEach(function (callback) { callback(payload); });
            }
          };
        })(${jsBridge.registerJsToNativeInterface(PlaybackPlayerApi::class, this)})
    """.trimIndent())

    /**
     * emit reaches the script above through this object.
     */
    private val jsApi: PlaybackJsApi = jsApiValue.mapToNative(PlaybackJsApi::class)
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * The same listener object goes to both the request and the abandon calls, which is how
     * AudioManager pairs them.
     */
    private val audioFocusListener = AudioFocusChangeListenerImpl(this)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the latest loadSource result. PREPARED completes it, onError fails it, and the next
     * load cancels it. It is not cleared afterwards, and completing it a second time has no
     * effect.
     */
    private var pendingLoad: CompletableDeferred<Unit>? = null
    private var pendingSeek: CompletableDeferred<Unit>? = null
    /**
     * Reset on each loadSource, so each source reports at most one ON_ERROR.
     */
    private var sourceFailed = false

    private val fullscreenListener = object : FullscreenListener {
        // Forwards every fullscreen change the coordinator reports, including those that
        // enterFullscreen and exitFullscreen cause.
        override fun onFullscreenChanged(isFullscreen: Boolean) {
            emit(if (isFullscreen) NativePlaybackEvent.ON_FULLSCREEN_ENTERED else NativePlaybackEvent.ON_FULLSCREEN_EXITED)
        }
    }

    private val stateListener = object : PlayerInterface.PlayerStateListener {
        override fun onPlayerEvent(event: PlayerEvent) {
            when (event) {
                PlayerEvent.PREPARED -> {
                    // ON_SOURCE_LOADED goes out before ON_READY, and only then is the load's
                    // Deferred completed.
                    emit(NativePlaybackEvent.ON_SOURCE_LOADED)
                    emit(NativePlaybackEvent.ON_READY)
                    pendingLoad?.complete(Unit)
                }
                // Buffering is reported as a stall. Every READY emits ON_STALL_ENDED, whether or
                // not a stall was sent before it.
                PlayerEvent.BUFFERING -> emit(NativePlaybackEvent.ON_STALL_STARTED)
                PlayerEvent.READY -> emit(NativePlaybackEvent.ON_STALL_ENDED)
                PlayerEvent.PLAY -> emit(NativePlaybackEvent.ON_PLAYING)
                PlayerEvent.PAUSE -> emit(NativePlaybackEvent.ON_PAUSED)
                PlayerEvent.ENDED -> emit(NativePlaybackEvent.ON_PLAYBACK_FINISHED)
                else -> Unit
            }
        }

        override fun onError(e: OasisError) {
            // One failure may come twice (a fatal load error, then the player's error for it): the
            // JS core hears a source's failure once.
            if (sourceFailed) return
            sourceFailed = true
            // Gson serializes the error as the declared OasisError type, so fields that exist only
            // on a subclass are not written.
            emit(NativePlaybackEvent.ON_ERROR, JsonObjectWrapper(GSON.toJson(e, OasisError::class.java)))
            // An awaiting loadSource caller gets e thrown.
            pendingLoad?.completeExceptionally(e)
        }

        override fun onContentSet(jsSource: JSSource) {}

        // Media positions in ms become seconds, for example 90500 becomes 90.5.
        override fun onSeekTo(from: Long, to: Long) = seeked("from" to from / 1000.0, "to" to to / 1000.0)

        // Timestamp seeks are sent as epoch milliseconds, or null.
        override fun onSeekTo(from: Date?, to: Date?) = seeked("from" to from?.time, "to" to to?.time)

        override fun onVolumeChanged(volume: Float, isMuted: Boolean, origin: String?) =
            emit(NativePlaybackEvent.ON_VOLUME_CHANGED, JsonObjectWrapper("volume" to volume, "isMuted" to isMuted, "origin" to origin))

        override fun onMetadataReceived(type: String, data: Map<String, Any>) =
            emit(NativePlaybackEvent.ON_METADATA_RECEIVED, JsonObjectWrapper("type" to type, "data" to data))

        // Sends the new video format's bitrate, width and height.
        override fun onVideoInputFormatChanged(format: Format) = emit(NativePlaybackEvent.ON_VIDEO_PLAYBACK_QUALITY_CHANGED,
            JsonObjectWrapper("bitrate" to format.bitrate, "width" to format.width, "height" to format.height))

        // A size change only resizes the view, and the JS core gets no event for it.
        override fun onVideoSizeChanged(width: Int, height: Int) {
            playerView?.setVideoSize(width, height)
        }

        // Each subtitle becomes {label, language}, the same shape that selectSubtitle accepts
        // back.
        override fun onTextTracksUpdated(subtitles: List<Subtitle>) = emit(NativePlaybackEvent.ON_SUBTITLES_UPDATED,
            JsonObjectWrapper("subtitles" to subtitles.map { mapOf("label" to it.label, "language" to it.language) }))
    }

    /**
     * Listeners are added once, here. destroy removes the fullscreen one before releasing the
     * player.
     */
    init {
        videoPlayer.addPlayerStateListener(stateListener)
        fullscreenCoordinator.addFullscreenListener(fullscreenListener)
    }

    /**
     * Events without data send JsonObjectWrapper.Undefined as their payload.
     */
    private fun emit(event: NativePlaybackEvent, payload: JsonObjectWrapper = JsonObjectWrapper.Undefined) =
        jsApi.emitNativePlayerEvent(event.eventName, payload)

    /**
     * Sends from and to in the units the caller passed, then completes and clears the running
     * seek's Deferred.
     */
    private fun seeked(vararg positions: Pair<String, Any?>) {
        emit(NativePlaybackEvent.ON_SEEKED, JsonObjectWrapper(*positions))
        pendingSeek?.complete(Unit)
        pendingSeek = null
    }

    /**
     * ON_SEEK goes out before the player is asked to move. pendingSeek is set before seek() runs,
     * so a seek reported while seek() is still running still completes this Deferred.
     */
    private fun seeking(seek: () -> Unit): Deferred<Unit> {
        emit(NativePlaybackEvent.ON_SEEK)
        return CompletableDeferred<Unit>().also {
            pendingSeek = it
            seek()
        }
    }

    /** The player may only be used on the main thread, while the JS core calls from its own thread. */
    private fun <T> onMain(block: () -> T): T {
        // On the main thread the block runs inline, because posting and then waiting on get()
        // there would block forever.
        if (Looper.myLooper() == Looper.getMainLooper()) return block()
        // From any other thread the block is posted and this thread waits until the main thread
        // has run it. An exception in the block comes out of get() wrapped in ExecutionException.
        return FutureTask(block).also { mainHandler.post(it) }.get()
    }

    /**
     * Only stores the view, without onMain.
     */
    fun setPlayerView(view: PlayerView?) {
        playerView = view
    }

    override fun getBoundingClientRect(): JsonObjectWrapper? = onMain { playerView?.let {
        // The position is in screen pixels, from getLocationOnScreen.
        val location = IntArray(2).also(it::getLocationOnScreen)
        JsonObjectWrapper("x" to location[0], "y" to location[1], "width" to it.width, "height" to it.height)
    } }

    override fun loadSource(source: JsonObjectWrapper, initialPositionSec: Double?): Deferred<Unit> = onMain {
        val load = CompletableDeferred<Unit>()
        // The previous awaiter is cancelled because its source is being replaced.
        pendingLoad?.cancel()
        // pendingLoad and sourceFailed are set before setContent, so a preparation or error
        // reported during it belongs to this load.
        pendingLoad = load
        sourceFailed = false
        try {
            // Seconds become ms, for example 12.5 becomes 12500, and null is passed on as null.
            videoPlayer.setContent(GSON.fromJson(source.jsonString, JSSource::class.java), initialPositionSec?.let { (it * 1000).toLong() })
        } catch (e: OasisError) {
            // An OasisError thrown here takes the same path as a reported one: ON_ERROR and a
            // failed Deferred.
            stateListener.onError(e)
        }
        // Returned while still open.
        load
    }

    /** Asks for audio focus, then plays. */
    override fun play() = onMain {
        // The deprecated stream-based request, whose listener also goes to abandonAudioFocus in
        // pause and destroy.
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        videoPlayer.playWhenReady = true
    }

    /** Pauses and gives the audio focus back. */
    override fun pause() = onMain<Unit> {
        // Pauses first, then gives up the focus. The explicit onMain<Unit> discards
        // abandonAudioFocus's Int, so pause returns Unit.
        pauseWithAudioFocus()
        @Suppress("DEPRECATION")
        audioManager.abandonAudioFocus(audioFocusListener)
    }

    /** Pauses but keeps the audio focus, so playback can go on when the focus comes back. */
    fun pauseWithAudioFocus() {
        // Runs on the caller's thread. pause reaches it through onMain.
        videoPlayer.playWhenReady = false
    }

    fun setDucked(isDucked: Boolean) = videoPlayer.setDucked(isDucked)

    /**
     * A null origin is sent as "api", and the same holds for unmute and setVolume.
     */
    override fun mute(origin: String?) = onMain { videoPlayer.mute(true, origin ?: ApiCallOrigin.API.origin) }

    override fun unmute(origin: String?) = onMain { videoPlayer.mute(false, origin ?: ApiCallOrigin.API.origin) }

    override fun setVolume(volume: Float, origin: String?) = onMain { videoPlayer.setVolume(volume, origin ?: ApiCallOrigin.API.origin) }

    /**
     * Only asks the coordinator, and ON_FULLSCREEN_ENTERED comes from its listener.
     */
    override fun enterFullscreen() = onMain { fullscreenCoordinator.setFullscreen(true) }

    override fun exitFullscreen() = onMain { fullscreenCoordinator.setFullscreen(false) }

    /**
     * Every seek kind goes through seeking, so each one emits ON_SEEK and returns a Deferred.
     */
    override fun seekToLive(): Deferred<Unit> = onMain { seeking { videoPlayer.seekToLive() } }

    /**
     * Seconds become ms with truncation, for example 30.2567 becomes 30256.
     */
    override fun seek(seekTo: Double): Deferred<Unit> = onMain { seeking { videoPlayer.seekTo((seekTo * 1000).toLong()) } }

    override fun seekToMsecsSinceEpoch(msecs: Long): Deferred<Unit> = onMain { seeking { videoPlayer.seekTo(Date(msecs)) } }

    /**
     * Positions go from ms to seconds, for example 61500 becomes 61.5. timestamp stays in epoch
     * ms, and it or timeshift is null when the player gives none.
     */
    override fun getCurrentPositionInfo(): JsonObjectWrapper? = onMain { JsonObjectWrapper(
        "position" to videoPlayer.currentPosition / 1000.0,
        "bufferedPosition" to videoPlayer.bufferedPosition / 1000.0,
        "timestamp" to videoPlayer.currentTimestamp?.time,
        "timeshift" to videoPlayer.getTimeshift()?.div(1000.0)
    ) }

    override fun selectSubtitle(subtitle: JsonObjectWrapper) = onMain<Unit> {
        // A missing subtitle, or one with no language, means clear. Otherwise selected is what the
        // player's selectSubtitle returns, and a null result also clears.
        val selected = GSON.fromJson(subtitle.jsonString, Subtitle::class.java)
            ?.takeIf { it.language != null }
            ?.let { videoPlayer.selectSubtitle(it) }
        if (selected == null) videoPlayer.clearSubtitle()
        // Reports what ended up selected, with label and language both null after a clear.
        emit(NativePlaybackEvent.ON_SUBTITLE_SELECTED, JsonObjectWrapper("label" to selected?.label, "language" to selected?.language))
    }

    /** Releases the player and the audio focus. */
    override fun destroy() = onMain<Unit> {
        fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
        @Suppress("DEPRECATION")
        audioManager.abandonAudioFocus(audioFocusListener)
        videoPlayer.release()
    }

    override fun reset() = onMain { videoPlayer.stop() }

    override val isStalled: Boolean
        get() = onMain { videoPlayer.isStalled }

    override val isMuted: Boolean
        get() = onMain { videoPlayer.isMuted() }

    override fun getVolume(): Float = onMain { videoPlayer.getVolume() }

    /**
     * Asks the coordinator on the caller's thread, without onMain.
     */
    override val isFullscreen: Boolean?
        get() = fullscreenCoordinator.isFullscreen()

    override val isSilentPlayback: Boolean
        get() = onMain { videoPlayer.silentPlayback }

    /**
     * The duration goes from ms to seconds, and is null when the player gives none.
     */
    override fun getDuration(): Double? = onMain { videoPlayer.duration?.div(1000.0) }

    override fun getSeekableRange(): DoubleArray? = onMain { videoPlayer.getSeekableRange() }

    /** The first DASH source, else the first HLS source, else the first progressive one, else the first. */
    override fun getPreferredSource(sources: Array<JsonObjectWrapper>): JsonObjectWrapper {
        // Each source is parsed only to read its mimetype. Sources of the same protocol keep their
        // input order.
        val byProtocol = sources.groupBy { VideoProtocol.fromMimeType(GSON.fromJson(it.jsonString, JSSource::class.java).mimetype) }
        // For example, [HLS a, MP4 b, DASH c] gives c. If no source is DASH, HLS or MP4, the first
        // source is used, and an empty array throws NoSuchElementException.
        return listOf(VideoProtocol.DASH, VideoProtocol.HLS, VideoProtocol.MP4).firstNotNullOfOrNull { byProtocol[it]?.first() }
            ?: sources.first()
    }
}
