/*
 * A runnable example of the player, run as a Robolectric test or through main. It wires an
 * OasisPlayer to views in a real activity and listens to both UI states and core events. Steps
 * that need time are each awaited with waitFor, which advances the main looper and also lets real
 * threads run. Order matters: the player reports ready before any surface exists, the surface is
 * then supplied by hand, and playback switches items before the screen is drawn. Teardown destroys
 * the player, then the environment, then the server.
 */
package de.renmezo.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.widget.FrameLayout
import de.renmezo.oasisplayer.config.OasisConfigurationFetcher
import de.renmezo.oasisplayer.oasiscore.OasisCoreEvent
import de.renmezo.oasisplayer.oasisui.OasisUiView
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.player_api.VideoMimeType
import de.renmezo.oasisplayer.player_api.VideoSource
import de.renmezo.oasisplayer.startPlayerServer
import de.renmezo.oasisplayer.widget.video.PlayerView
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The player example: an activity holding a PlayerView and an OasisUiView plays two content
 * resources that a local server serves (30 s of silent WAV each, which ExoPlayer reads without a
 * codec). The configuration and the feedback tracking go to the same server. It prints the core
 * events and the UI states it sees and saves the screen as target/player-example.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerExample {

    @Test
    fun play() {
        val server = MockWebServer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // startPlayerServer sets up the local server under the id "example", which
        // PlayerConfiguration uses below.
        startPlayerServer(activity.application, server, "example")
        val playerView = PlayerView(activity)
        val uiView = OasisUiView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(playerView); addView(uiView) })

        val environment = OasisEnvironment(activity.application, PlayerConfiguration("example"), 1)
        val player = OasisPlayer(environment)
        player.setActivity(activity)
        player.setPlayerView(playerView)
        player.addUi(uiView)
        var lastState: UiState? = null
        // This second UI prints only when playing or paused changes. It keeps the latest state for
        // the waitFor conditions.
        player.addUi(object : de.renmezo.oasisplayer.oasisui.UiInterface {
            override fun setState(state: UiState) {
                if (state.isPlaying != lastState?.isPlaying || state.isPaused != lastState?.isPaused) {
                    println("UI state: playing=${state.isPlaying} paused=${state.isPaused} playlist=${state.playlist.map { it.id }}")
                }
                lastState = state
            }
            override fun isVisible() = true
            override var actions: de.renmezo.oasisplayer.oasisui.UiActions = de.renmezo.oasisplayer.oasisui.EmptyUiActions()
        })
        // The position events are left out. Every other core event is printed with its payload.
        OasisCoreEvent.values().filter { it != OasisCoreEvent.POSITION_CHANGE && it != OasisCoreEvent.AD_POSITION_CHANGE }.forEach { event ->
            player.on(event) { payload -> println("Core event ${event.name}: $payload") }
        }

        // Each of the two contents has one source, /first.wav or /second.wav.
        player.addContent(listOf("first", "second").map {
            ContentResource(id = it, contentType = "vod", title = "Example $it",
                sources = listOf(VideoSource(server.url("/$it.wav").toString(), VideoMimeType.MP4)))
        })
        player.play()
        waitFor { lastState?.isReadyForPlayback == true }
        // The system creates the player view's surface.
        val holder = playerView.surfaceHolder as ShadowSurfaceView.FakeSurfaceHolder
        val surface = Surface(SurfaceTexture(false))
        // toList copies the callbacks, so a callback that registers or removes callbacks does not
        // disturb this loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(object : SurfaceHolder by holder { override fun getSurface() = surface }) }
        waitFor { lastState?.isPlaying == true }
        player.setPlaylistIndex(1)
        // The switch counts as done once the index is 1 and playback is running again.
        waitFor { player.playlistIndex == 1 && lastState?.isPlaying == true }

        val screen = activity.window.decorView
        // Bitmap.createBitmap rejects a width or height of 0, so each is at least 1.
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and its folder is created if it is
        // missing.
        val file = File("target/player-example.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as $file")

        var destroyed = false
        // The destroy callback runs later, so the flag is awaited.
        player.destroy("example done") { destroyed = true }
        waitFor { destroyed }
        environment.destroy()
        // The fetcher's client is static, so it is cleared before the server it targets goes away.
        OasisConfigurationFetcher.httpClient = null
        server.shutdown()
    }

    /**
     * The wait gives up after 15 s with an IllegalStateException from check.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "the player did not get there in time" }
            // Each round advances the main looper by 20 ms and then sleeps 20 ms of real time.
            // This way both posted tasks and background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // JUnitCore runs the example as a test and prints every failure's trace. The exit code
            // is 0 on success and 1 otherwise.
            val result = JUnitCore.runClasses(PlayerExample::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
