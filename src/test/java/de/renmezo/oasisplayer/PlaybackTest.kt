/*
 * Robolectric tests that drive Playback against a MockWebServer serving a silent WAV, a body that
 * is no media, a live HLS playlist and its ADTS segments. setUp wires the device network, the
 * server and Playback, then subscribes to every native playback event through the JS API, so each
 * test sees the events as (name, payload JSON) pairs in order. Tests start a load or seek, poll
 * with eventually until the events or completions arrive, then check payloads, positions and
 * volumes. tearDown destroys Playback before it releases the bridge that Playback was built on.
 */
package de.renmezo.oasisplayer

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.view.Surface
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.SimpleExoPlayer
import de.jalrovik.easytracking.eventually
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeConfig
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.playback.NativePlaybackEvent
import de.renmezo.oasisplayer.playback.Playback
import de.renmezo.oasisplayer.playback.PlaybackJsApi
import de.renmezo.oasisplayer.player.CustomLoadErrorHandlingPolicy
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.widget.video.PlayerView
import de.renmezo.oasisplayer.widget.video.VideoViewHandler
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

/** Thirty seconds of silent 16-bit mono PCM as a WAV file. */
fun silentWav(): ByteArray {
    // At 8000 samples a second, 30 s is 240000 samples. At 2 bytes each, that is 480000 bytes of
    // data after the 44-byte header.
    val samples = 8000 * 30
    return ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
        // The RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the
        // data.
        put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVE".toByteArray())
        // These are the PCM format fields: format 1, one channel, 8000 Hz, a byte rate of 16000
        // (8000 × 2), a block align of 2 and 16 bits a sample.
        put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(samples * 2)
    }.array()
}

/** A live window of ten six-second segments that starts at a known wall-clock time. */
val LIVE_PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n" +
    "#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:00.000Z\n" + "#EXTINF:6.0,\ns.aac\n".repeat(10)

/** Fifty empty AAC LC frames (ADTS, 44.1 kHz mono); no decoder is needed for the window to be ready. */
fun adtsFrames() = ByteArray(107 * 50).also { bytes ->
    for (frame in 0 until 50) intArrayOf(0xFF, 0xF1, 0x50, 0x40, 0x0D, 0x7F, 0xFC).forEachIndexed { i, b -> bytes[frame * 107 + i] = b.toByte() }
}

/**
 * The tests share one Playback, one server and one event log, all rebuilt for each test.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val bridge = JsBridge(JsBridgeConfig.standardConfig())
    /**
     * Playback gets this coordinator, and the fullscreen test reads it back directly.
     */
    private val fullscreen = FullscreenCoordinator()
    /**
     * This is lateinit because Playback is only built in setUp, after the server has started.
     */
    private lateinit var playback: Playback
    /**
     * Copy-on-write means names() and the filters read a snapshot, so appends from event callbacks
     * during a read cannot throw ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<Pair<String, String>>()

    @Before
    fun setUp() {
        // The device is on WiFi (Robolectric's default mobile network names no subtype).
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Requests are routed by path alone, and any path not listed gets a 404. The streaming
        // test relies on this, since it only checks that its manifest was asked for.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                when (request.path) {
                    "/a.wav" -> MockResponse().setBody(Buffer().write(silentWav()))
                    "/broken.mp4" -> MockResponse().setBody("this is no media")
                    "/live.m3u8" -> MockResponse().setBody(LIVE_PLAYLIST)
                    "/s.aac" -> MockResponse().setBody(Buffer().write(adtsFrames()))
                    else -> MockResponse().setResponseCode(404)
                }
        }
        server.start()
        playback = Playback(app, bridge, fullscreen)
        val jsApi = playback.jsApiValue.mapToNative(PlaybackJsApi::class)
        // Each NativePlaybackEvent is subscribed under its eventName, and its payload is stored as
        // JSON next to the name.
        NativePlaybackEvent.values().forEach { event -> jsApi.on(event.eventName) { events += event.eventName to it.jsonString } }
    }

    @After
    fun tearDown() {
        // Playback is destroyed first, while the bridge and the server it uses still exist.
        playback.destroy()
        bridge.release()
        server.shutdown()
    }

    private fun names() = events.map { it.first }

    /**
     * The URL is absolute and points at the running mock server.
     */
    private fun source(mimetype: String, path: String) = JsonObjectWrapper("mimetype" to mimetype, "url" to server.url(path).toString())

    @Test
    fun progressiveSourceLoadsBecomesReadyPlaysAndPauses() {
        // The returned handle is polled through isCompleted until loading has finished.
        val loaded = playback.loadSource(source("audio/wav", "/a.wav"), 0.5)
        eventually { loaded.isCompleted && names().containsAll(listOf("onSourceLoaded", "onReady")) }

        // takeRequest returns the earliest recorded request, so the WAV must be the first thing
        // fetched.
        assertEquals("/a.wav", server.takeRequest().path)
        // The duration is 30 s, which matches the 240000 samples at 8000 Hz.
        assertEquals(30.0, playback.getDuration()!!, 0.01)

        playback.videoPlayer.setSurface(Surface(SurfaceTexture(false)))
        playback.play()
        eventually { "onPlaying" in names() }
        // The silent media may already have played through here, so the pause is read off the player.
        playback.pause()
        assertFalse(playback.videoPlayer.playWhenReady)
    }

    @Test
    fun streamingSourcesAskForTheirManifestAndABrokenSourceEndsInAPlaybackError() {
        // takeRequest blocks until the first request arrives, which must be the HLS manifest. The
        // server answers it with a 404.
        playback.loadSource(source("application/x-mpegURL", "/live/index.m3u8"), null)
        assertEquals("/live/index.m3u8", server.takeRequest().path)
        playback.loadSource(source("application/dash+xml", "/vod/manifest.mpd"), null)
        // Earlier requests are drained 10 ms at a time. generateSequence stops at the first null,
        // so eventually retries until the DASH manifest path turns up.
        eventually { generateSequence { server.takeRequest(10, java.util.concurrent.TimeUnit.MILLISECONDS) }.any { it.path == "/vod/manifest.mpd" } }

        val failed = playback.loadSource(source("video/mp4", "/broken.mp4"), null)
        eventually { "onError" in names() }
        // Only the first onError counts, and its payload must be a playback error.
        assertTrue(events.first { it.first == "onError" }.second.contains("\"type\":\"playback\""))
        // A broken load either cancels the handle or completes it with an exception.
        assertTrue(failed.isCancelled || failed.getCompletionExceptionOrNull() != null)
    }

    @Test
    fun volumeChangesCarryTheirOrigin() {
        playback.mute("user")
        playback.setVolume(0.5f, null)
        playback.unmute("api")
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC))
        // Four volume events are expected: one for each call above and one for the system
        // broadcast.
        eventually { events.count { it.first == "onVolumeChanged" } >= 4 }

        val volume = events.filter { it.first == "onVolumeChanged" }.map { it.second }
        assertTrue(volume[0], volume[0].contains("\"isMuted\":true") && volume[0].contains("\"origin\":\"user\""))
        // setVolume with a null origin is expected to report the origin "api".
        assertTrue(volume[1], volume[1].contains("\"volume\":0.5") && volume[1].contains("\"origin\":\"api\""))
        // The third event, from unmute, is not checked. The system broadcast must be reported with
        // origin "user".
        assertTrue(volume[3], volume[3].contains("\"origin\":\"user\""))
    }

    @Test
    fun muteHoldsThroughDuckingAndEndsWithSilentPlaybackOrANewVolume() {
        val loaded = playback.loadSource(source("audio/wav", "/a.wav"), null)
        eventually { loaded.isCompleted && "onReady" in names() }
        val player = playback.videoPlayer
        // The private field "player" holds the ExoPlayer, whose volume is the one actually
        // applied.
        val exoPlayer = ReflectionHelpers.getField<SimpleExoPlayer>(player, "player")

        player.setVolume(0.8f, null)
        player.mute(true, null)
        playback.setDucked(true)
        playback.setDucked(false)
        // Ducking and then unducking must not lift the mute: the applied volume stays at 0.
        assertEquals(0f, exoPlayer.volume)

        player.setVolume(0.4f, null)
        // Setting a volume while muted still updates the reported volume to 0.4.
        assertEquals(0.4f, player.getVolume())
        player.mute(true, null)
        player.mute(false, null)
        // Unmuting applies the last volume that was set, 0.4, not the earlier 0.8.
        assertEquals(0.4f, exoPlayer.volume)

        player.silentPlayback = true
        player.silentPlayback = false
        assertFalse(player.isMuted())
        // Turning silent playback on and off again leaves the player unmuted at the stored volume.
        assertEquals(0.4f, exoPlayer.volume)
    }

    @Test
    fun seeksAreToldAndFullscreenFollowsTheCoordinator() {
        val loaded = playback.loadSource(source("audio/wav", "/a.wav"), null)
        eventually { loaded.isCompleted }

        val seeked = playback.seek(0.25)
        eventually { seeked.isCompleted && names().containsAll(listOf("onSeek", "onSeeked")) }
        // seek takes seconds and currentPosition reports milliseconds, so 0.25 becomes 250.
        assertEquals(250L, playback.videoPlayer.currentPosition)
        // A seek past the end of the 30 s media is refused.
        playback.videoPlayer.seekTo(60_000)
        // A seek to 60000 ms, beyond the 30000 ms of media, leaves the position at 250 and does
        // not leave the player seeking.
        assertEquals(250L, playback.videoPlayer.currentPosition)
        assertFalse(playback.videoPlayer.isSeeking)

        playback.enterFullscreen()
        // The shared coordinator changes at once, with no waiting, while the event arrives later.
        assertTrue(fullscreen.isFullscreen())
        eventually { "onFullscreenEntered" in names() }
    }

    @Test
    fun aWallClockSeekLandsAtItsPlaceInTheLiveWindow() {
        val loaded = playback.loadSource(source("application/x-mpegURL", "/live.m3u8"), null)
        eventually { loaded.isCompleted && "onReady" in names() }

        // windowStart is the playlist's program date-time in epoch milliseconds.
        val windowStart = java.time.Instant.parse("2026-01-01T00:00:00Z").toEpochMilli()
        val seeked = playback.seekToMsecsSinceEpoch(windowStart + 12_000)
        eventually { seeked.isCompleted }
        // 12000 ms past the window start is the start of the third 6-second segment, at position
        // 12000 ms.
        assertEquals(12_000L, playback.videoPlayer.currentPosition)
    }

    @Test
    fun preferredSourceIsDashThenHlsThenProgressive() {
        val mp4 = source("video/mp4", "/v.mp4")
        val hls = source("application/x-mpegURL", "/v.m3u8")
        val dash = source("application/dash+xml", "/v.mpd")

        // assertSame requires the very instance passed in. With mp4 listed first, array order is
        // shown not to decide.
        assertSame(dash, playback.getPreferredSource(arrayOf(mp4, hls, dash)))
        assertSame(hls, playback.getPreferredSource(arrayOf(mp4, hls)))
        assertSame(mp4, playback.getPreferredSource(arrayOf(mp4)))
    }

    @Test
    fun loadErrorsAreFatalForBrokenMediaAndRetriedForTheNetwork() {
        val policy = CustomLoadErrorHandlingPolicy()
        // An IOException counts as fatal when its cause is a FileNotFoundException.
        assertTrue(CustomLoadErrorHandlingPolicy.isFatal(ParserException("broken")))
        assertTrue(CustomLoadErrorHandlingPolicy.isFatal(IOException(FileNotFoundException("gone"))))
        // In ExoPlayer's LoadErrorHandlingPolicy, C.TIME_UNSET as the retry delay means no retry.
        // The arguments are data type, load duration, exception and error count.
        assertEquals(com.google.android.exoplayer2.C.TIME_UNSET, policy.getRetryDelayMsFor(1, 0, ParserException("broken"), 1))

        val network = java.net.SocketTimeoutException("down")
        assertFalse(CustomLoadErrorHandlingPolicy.isFatal(network))
        // For a network timeout the delay grows with the error count: 2000 ms at the third error
        // and 5000 ms at the thirtieth.
        assertEquals(2000L, policy.getRetryDelayMsFor(1, 0, network, 3))
        assertEquals(5000L, policy.getRetryDelayMsFor(1, 0, network, 30))
    }

    @Test
    fun viewHandlerGivesThePlayerTheViewsSubtitlesAndTakesThemBack() {
        val view = PlayerView(app)
        val handler = VideoViewHandler()

        handler.attach(view, playback.videoPlayer, releasePreviousSurfaceView = true)
        // After attach, the subtitle view's parent must hold exactly one child.
        assertEquals(1, view.subtitleView.parent.let { (it as android.view.ViewGroup).childCount })
        playback.videoPlayer.setSurface(Surface(SurfaceTexture(false)))

        handler.detach(playback.videoPlayer, releaseSurfaceView = true)
        // Detaching with releaseSurfaceView clears the surface set just before.
        assertNull(playback.videoPlayer.getSurface())
    }
}
