/*
 * End-to-end tests of the player on Robolectric. `startPlayerServer` marks the device as on Wi-Fi,
 * then answers every request from one `MockWebServer`: the encrypted configuration, silent WAV or
 * HLS media, the ad schedule, a poster, and empty bodies for everything else. It also points the
 * configuration fetcher's HTTP client at that server. Each test builds an `OasisEnvironment` in
 * `setUp` and destroys it in `tearDown`, then drives an `OasisPlayer` through its public methods.
 * Because playback runs asynchronously, the tests poll with `eventually` on what `RecordingUi`,
 * trackers, core events, server requests and the native player report. `setUp` must run before any
 * player is built.
 */
package de.renmezo.oasisplayer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.SurfaceHolder
import android.net.Uri
import android.widget.ImageView
import android.widget.SeekBar
import de.jalrovik.easytracking.eventually
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisPlayerWithChromecast
import de.renmezo.oasisplayer.config.OasisConfigurationFetcher
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.oasiscore.OasisCoreEvent
import de.renmezo.oasisplayer.oasisui.AdRollMarker
import de.renmezo.oasisplayer.oasisui.AdUiView
import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.ErrorView
import de.renmezo.oasisplayer.oasisui.OasisUiView
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.forceSkippingAds
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.ContentResourceEnhancer
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.player_api.RecommendationsProvider
import de.renmezo.oasisplayer.player_api.VideoMimeType
import de.renmezo.oasisplayer.player_api.VideoSource
import de.renmezo.oasisplayer.tracking.coral.TrackerInterface
import de.renmezo.oasisplayer.widget.video.PlayerView
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSurfaceView
import org.xxtea.XXTEA
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Starts [server] as everything the player fetches (configuration [id], media as silent WAV or
 * a live HLS window, feedback tracking) on a connected Wi-Fi device; the player example starts it the same way.
 */
fun startPlayerServer(app: Context, server: MockWebServer, id: String) {
    // Code that reads the active network now sees a connected Wi-Fi network.
    shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    server.dispatcher = object : Dispatcher() {
        // The order of the branches matters. `/ads.json` must come before the general `.json`
        // branch, and `/vod.m3u8` before the `.m3u8` catch-all. The VOD playlist is the live one
        // with `#EXT-X-ENDLIST` added, which closes it. Any other path, such as `/broken.mp4`,
        // `/x.mp4`, `/pf` or `/verify.js`, gets an empty response.
        override fun dispatch(request: RecordedRequest) = when {
            request.path == "/ads.json" -> MockResponse().setBody(adSchedule(server))
            // The configuration is JSON encrypted with XXTEA and encoded as Base64. Its tracking,
            // analytics gateway and OMSDK URLs point back at this server, so tests can read those
            // requests with `takeRequest`.
            request.path.endsWith(".json") -> MockResponse().setBody(XXTEA.encryptToBase64String(
                """{"id": "$id", "tracking": {"baseUrl": "${server.url("/pf")}", "clientName": "app"},
                    "convivajs": {"brand": "brand-x", "gatewayUrl": "${server.url("/conviva")}"},
                    "omsdkTracking": {"partnerName": "partner", "omSdkJsUrl": "${server.url("/omsdk.js")}"}}""", "XXTEA_KEY_PLACEHOLDER"))
            request.path.endsWith(".wav") -> MockResponse().setBody(Buffer().write(silentWav()))
            request.path == "/poster.png" -> MockResponse().setBody(Buffer().write(ByteArrayOutputStream().also {
                // The poster is a 4x4 PNG encoded on the fly.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()))
            request.path == "/vod.m3u8" -> MockResponse().setBody(LIVE_PLAYLIST + "#EXT-X-ENDLIST\n")
            request.path.endsWith(".m3u8") -> MockResponse().setBody(LIVE_PLAYLIST)
            request.path.endsWith(".aac") -> MockResponse().setBody(Buffer().write(adtsFrames()))
            else -> MockResponse()
        }
    }
    server.start()
    // Every request the fetcher's client makes keeps its path and query, but its scheme, host and
    // port are rewritten to the mock server's. So configuration URLs on any host end up here.
    // `tearDown` sets the client back to null.
    OasisConfigurationFetcher.httpClient = OkHttpClient.Builder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder().scheme("http").host(server.hostName).port(server.port).build()).build())
    }.build()
}

/**
 * A preroll whose ad is a VOD stream (it plays as the test's clock runs) and a midroll at 2 s with an
 * ad that cannot be read and a silent one.
 */
fun adSchedule(server: MockWebServer) = """{"rolls": [
    {"rollName": "preroll", "position": 0, "ads": [{"id": "p1", "url": "${server.url("/vod.m3u8")}", "mimetype": "application/x-mpegURL",
        "clickThroughUrl": "https://advertiser.example/p1", "verifications": [{"vendorKey": "vendor", "url": "${server.url("/verify.js")}", "params": "p"}]}]},
    {"rollName": "midroll", "position": 2, "ads": [{"id": "broken", "url": "${server.url("/broken.mp4")}", "mimetype": "video/mp4"},
        {"id": "m1", "url": "${server.url("/m1.wav")}", "mimetype": "video/mp4"}]}]}"""

/**
 * Collects views depth first, parent before children, starting with this view. A view that is not
 * a group yields only itself.
 */
fun View.descendants(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())

/** A UI that records every state it is given. */
class RecordingUi : UiInterface {
    // Player callbacks may add states while the test iterates them inside `eventually`. A
    // copy-on-write list lets iteration run over a snapshot without a concurrent-modification
    // failure.
    val states = CopyOnWriteArrayList<UiState>()
    override fun setState(state: UiState) { states += state }
    override fun isVisible() = true
    // Starts as `EmptyUiActions` until the player or an adapter sets real actions. Tests then call
    // `ui.actions` to act as the user.
    override var actions: UiActions = EmptyUiActions()
}

@RunWith(RobolectricTestRunner::class)
class OasisPlayerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val ui = RecordingUi()
    private val states = ui.states

    /**
     * Built in `setUp` once the server runs, and destroyed in `tearDown` before the fetcher's
     * client is cleared and the server stops.
     */
    private lateinit var environment: OasisEnvironment

    @Before
    fun setUp() {
        startPlayerServer(app, server, "c1")
        // The configuration id `c1` matches the `id` that `startPlayerServer` was given, so the
        // fetched configuration is the one requested.
        environment = OasisEnvironment(app, PlayerConfiguration("c1"), 1)
    }

    @After
    fun tearDown() {
        environment.destroy()
        OasisConfigurationFetcher.httpClient = null
        server.shutdown()
    }

    /**
     * The resource's only source is `/<id>.wav`, which the server answers with silent WAV data, so
     * any id plays.
     */
    private fun resource(id: String) = ContentResource(id = id, contentType = "vod", title = "Folge $id",
        sources = listOf(VideoSource(server.url("/$id.wav").toString(), VideoMimeType.MP4)))

    /** A player whose native player the test reads. */
    private inner class TestPlayer : OasisPlayer(environment) {
        // Assumes the player's client is an `OasisCoreClient`; reading `videoPlayer` otherwise
        // throws a `ClassCastException`.
        val videoPlayer get() = (client as OasisCoreClient).playback.videoPlayer
    }

    /** A player that shows its state in an [OasisUiView] and records it in [ui]. */
    private fun playerShowingItsState(): Pair<TestPlayer, OasisUiView> {
        val player = TestPlayer()
        // The UI view is built on a fully set-up activity.
        val uiView = OasisUiView(Robolectric.buildActivity(Activity::class.java).setup().get())
        player.addUi(uiView)
        player.addUi(ui)
        return player to uiView
    }

    /** The system creates the view's surface. */
    private fun createSurface(view: PlayerView) {
        // Every holder call goes to the fake holder except `getSurface`, which returns a `Surface`
        // backed by a real `SurfaceTexture`.
        val holder = view.surfaceHolder as ShadowSurfaceView.FakeSurfaceHolder
        val surface = Surface(SurfaceTexture(false))
        val created = object : SurfaceHolder by holder {
            override fun getSurface() = surface
        }
        // `toList` copies the callbacks first, so a callback that changes the list during
        // `surfaceCreated` does not break the loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(created) }
    }

    @Test
    fun playerPlaysItsPlaylistThroughTheJsCoreAndTellsUiTrackersAndListeners() {
        val player = OasisPlayer(environment)
        val view = PlayerView(app)
        val tracked = CopyOnWriteArrayList<Pair<String, String>>()
        val indexes = CopyOnWriteArrayList<Any?>()
        player.setPlayerView(view)
        player.addUi(ui)
        player.addTracker(object : TrackerInterface {
            override fun track(eventName: String, payloadJson: String) { tracked += eventName to payloadJson }
        })
        // The core sends `playlistIndex` as a number, which arrives as a `Double`; hence the `0.0`
        // below.
        player.on(OasisCoreEvent.PLAYLIST_INDEX_CHANGED) { indexes += it["playlistIndex"] }

        player.addContent(listOf(resource("a"), resource("b")))
        player.play()
        // The surface is created only after the player reports it is ready, the same order in
        // which the system provides it.
        eventually { states.any { it.isReadyForPlayback } }
        createSurface(view)
        eventually { states.last().isPlaying }

        // The silent media may already have played through to the next item here.
        assertEquals(0.0, indexes.first())
        // Lifecycle and content events reached the tracker, and with no ad URL on the resources,
        // no event starting with `Ad` did.
        assertTrue(tracked.map { it.first }.containsAll(listOf("Lifecycle Create", "Lifecycle Start", "Content Begin")))
        assertTrue(tracked.none { it.first.startsWith("Ad") })
        // The feedback tracker and Conviva, which the configuration names, hear the same events.
        val sent = mutableListOf<String>()
        // Takes every request received so far without waiting (timeout 0) and appends its path and
        // body. Taken requests leave the server's queue, so `sent` keeps them across polls.
        fun sent() = sent.apply { generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.forEach { add(it.path + " " + it.body.readUtf8()) } }
        // The feedback tracker sends its events as a query on `/pf`. The event name is
        // URL-encoded, with the space as `%20`, and `clientName` comes from the configuration.
        eventually { sent().any { it.startsWith("/pf?") && "eventName=Lifecycle%20Create" in it && "clientName=app" in it } }
        eventually { listOf("Lifecycle Create", "Content Begin").all { name -> sent().any {
            it.startsWith("/conviva ") && "\"brand\":\"brand-x\"" in it && "\"eventName\":\"$name\"" in it } } }
        assertEquals(listOf("a", "b"), states.last().playlist.map { it.id })

        // The silent media plays through in no time here and the next item may start, so any
        // paused state after the call counts.
        states.clear()
        // The earlier states are cleared first, so only a pause that follows this call can satisfy
        // the poll.
        player.pause()
        eventually { states.any { it.isPaused } }
        player.mute()
        eventually { states.last().isMuted }
        // The item the playlist advances to begins its content in its own lifecycle too.
        eventually { listOf("lc-1", "lc-2").all { id -> tracked.any { it.first == "Content Begin" && "\"lifecycleId\":\"$id\"" in it.second } } }

        player.setPlaylistIndex(1)
        // `setPlaylistIndex` takes effect asynchronously, so the index is polled rather than
        // asserted right away.
        eventually { player.playlistIndex == 1 }

        var destroyed = 0
        player.destroy("done") { destroyed++ }
        // The first destroy calls its callback once the player has shut down.
        eventually { destroyed == 1 }
        player.destroy("again") { destroyed++ }
        // A second destroy on a player already destroyed still calls its callback, and does so
        // before returning, since no polling is needed.
        assertEquals(2, destroyed)

        // The mute the user chose survives into the next player.
        states.clear()
        // The new player shares only the environment with the destroyed one, so the mute must be
        // kept at that level.
        val next = OasisPlayer(environment)
        next.addUi(ui)
        eventually { states.any { it.isMuted } }
        next.destroy()
    }

    @Test
    fun aLiveStreamLoadsTheEnhancedSourceSeeksAndIsBackAtTheLiveEdgeAfterTheActivityPaused() {
        val player = TestPlayer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        player.setActivity(activity.get())
        player.addUi(ui)
        // The enhancer replaces every source with the live HLS playlist. Loading that playlist,
        // not the resource's own WAV, shows that the enhanced copy was used.
        player.contentResourceEnhancer = object : ContentResourceEnhancer {
            override suspend fun enhanceContentResource(contentResource: ContentResource) =
                contentResource.copy(sources = listOf(VideoSource(server.url("/live.m3u8").toString(), VideoMimeType.HLS)))
        }
        player.addContent(resource("live").copy(contentType = "live"))
        player.setPlaylistIndex(0)
        eventually { states.any { it.isReadyForPlayback } }
        // Takes every request made so far without waiting, to check which sources were fetched.
        val paths = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.map { it.path }.toList()
        assertTrue(paths.toString(), "/live.m3u8" in paths && "/live.wav" !in paths)

        // The position the player reports once ready is taken as the live edge.
        val liveEdge = player.videoPlayer.currentPosition
        // A seek by wall-clock time. The test expects this instant to land at 12 000 ms in the
        // native player.
        player.seekTo(Date(Instant.parse("2026-01-01T00:00:12Z").toEpochMilli()))
        eventually { player.videoPlayer.currentPosition == 12_000L }
        player.seekToLive()
        // Seeking to live returns to the same position as before, so the live window in this test
        // does not move.
        eventually { player.videoPlayer.currentPosition == liveEdge }
        player.seekTo(20.0)
        eventually { player.videoPlayer.currentPosition == 20_000L }
        player.mute()
        eventually { states.last().isMuted }
        player.unmute()
        eventually { !states.last().isMuted }

        player.play()
        eventually { player.videoPlayer.playWhenReady }
        activity.pause()
        // Pausing the activity turns off the native player's `playWhenReady`.
        eventually { !player.videoPlayer.playWhenReady }
        activity.resume()
        // Resuming restores it, at the live edge or past it.
        eventually { player.videoPlayer.playWhenReady && player.videoPlayer.currentPosition >= liveEdge }
        player.destroy()
    }

    @Test
    fun aSeekWhileNotPlayingMovesTheUiStateAndTheSeekBar() {
        val (player, uiView) = playerShowingItsState()
        player.addContent(resource("a"))
        player.setPlaylistIndex(0)
        eventually { states.any { it.isReadyForPlayback } }

        // The player was never told to play, so this seek happens while content is only loaded.
        player.seekTo(12.5)
        eventually { states.last().position == 12.5 && !states.last().isSeeking }
        // The seek bar counts milliseconds: 12.5 s becomes a progress of 12 500.
        eventually { uiView.descendants().filterIsInstance<SeekBar>().single().progress == 12_500 }
        player.destroy()
    }

    @Test
    fun adRollsPlayBeforeAndInsideTheContentWithTheirUiEventsAndTracking() {
        val (player, uiView) = playerShowingItsState()
        val view = PlayerView(app)
        val events = CopyOnWriteArrayList<String>()
        val tracked = CopyOnWriteArrayList<Pair<String, String>>()
        player.setPlayerView(view)
        OasisCoreEvent.values().forEach { event -> player.on(event) { events += event.name } }
        player.addTracker(object : TrackerInterface {
            override fun track(eventName: String, payloadJson: String) { tracked += eventName to payloadJson }
        })
        // The ad URL points at the schedule from `adSchedule`, which has a preroll and a midroll
        // at 2 s. The content's own source is the closed HLS playlist.
        player.addContent(ContentResource(id = "a", contentType = "vod", title = "Folge a", adUrl = server.url("/ads.json").toString(),
            poster = server.url("/poster.png").toString(), sources = listOf(VideoSource(server.url("/vod.m3u8").toString(), VideoMimeType.HLS))))
        player.play()
        eventually { states.any { it.isReadyForPlayback } }
        createSurface(view)

        // The preroll plays first, in the ad UI, and its click-through opens the advertiser's page.
        eventually { states.last().isAd && states.last().isPlaying }
        // The preroll holds one ad: position 1 of 1, and click-through is allowed.
        with(states.last()) { assertEquals(listOf(1.0, 1.0, true), listOf(adPositionWithinRoll, adRollLength, adCanClickThrough)) }
        eventually { uiView.descendants().filterIsInstance<AdUiView>().single().visibility == View.VISIBLE }
        ui.actions.adSlotClicked()
        // The click is expected to start an activity for the ad's click-through URI, which the
        // shadow application records.
        eventually { shadowOf(app).nextStartedActivity?.data == Uri.parse("https://advertiser.example/p1") }
        // The content's poster does not cover the ad.
        assertNull(uiView.findViewById<ImageView>(R.id.thumbnailImageView)!!.drawable)
        forceSkippingAds(ui.actions)

        // The content plays with its roll markers; at 2 s the midroll leaves out the ad it cannot
        // read and plays the other one, and the content goes on where it was.
        eventually { events.count { it == "AD_ROLL_FINISHED" } == 2 && events.lastIndexOf("PLAYING") > events.lastIndexOf("AD_ROLL_FINISHED") }
        // The whole marker list is compared, including each marker's flags, while content plays
        // between the rolls.
        assertTrue(states.any { !it.isAd && it.isPlaying &&
            it.adRollMarkers == listOf(AdRollMarker("preroll", 0.0, true, true), AdRollMarker("midroll", 2.0, false, false)) })
        // Both rolls give the same five core events. The unreadable midroll ad adds no second
        // `AD_STARTED`, and content plays again after each roll.
        assertEquals(listOf("AD_ROLL_STARTED", "AD_STARTED", "AD_IMPRESSION", "AD_ROLL_FINISHED", "PLAYING",
            "AD_ROLL_STARTED", "AD_STARTED", "AD_IMPRESSION", "AD_ROLL_FINISHED", "PLAYING"),
            events.filter { it in setOf("AD_ROLL_STARTED", "AD_STARTED", "AD_IMPRESSION", "AD_ROLL_FINISHED", "PLAYING") })
        // The tracker sees the click-through within the preroll, one `Content Begin` after the
        // preroll, and `Ad Error` for the unreadable ad before the readable one begins.
        assertEquals(listOf("AdRoll Start", "Ad Begin", "Ad Impression", "Ad Click Through", "Ad Complete", "AdRoll End", "Content Begin",
            "AdRoll Start", "Ad Error", "Ad Begin", "Ad Impression", "Ad Complete", "AdRoll End"),
            tracked.map { it.first }.filter { it.startsWith("Ad") || it == "Content Begin" })
        // The tracker payload is JSON naming the ad and its roll.
        val adBegin = tracked.first { it.first == "Ad Begin" }.second
        assertTrue(adBegin, "\"id\":\"p1\"" in adBegin && "\"rollName\":\"preroll\"" in adBegin)
        // Content went on from the midroll's place at 2 s, which is 2 000 ms in the native player.
        assertTrue(player.videoPlayer.currentPosition >= 2_000)
        // The viewability provider measured both ads, and the error of the one left out.
        val measured = ShadowLog.getLogsForTag("OMSDK").map { it.msg }
        // Only the first word of each OMSDK log line is compared, so details after an `error` do
        // not matter.
        assertEquals(listOf("impressionOccurred", "complete", "error", "impressionOccurred", "complete"),
            measured.filter { it in setOf("impressionOccurred", "complete") || it.startsWith("error") }.map { it.substringBefore(" ") })
        player.destroy()
    }

    @Test
    fun recommendationsAskedForAtThePlaylistEndReachTheUi() {
        val player = OasisPlayer(environment)
        val view = PlayerView(app)
        player.setPlayerView(view)
        player.addUi(ui)
        player.recommendationsProvider = object : RecommendationsProvider {
            // Returns one resource whose id is derived from the finished one, so for `a` the UI
            // must show `after-a`.
            override suspend fun provideRecommendations(forResource: ContentResource) = listOf(resource("after-${forResource.id}"))
        }
        player.addContent(resource("a"))
        player.play()
        eventually { states.any { it.isReadyForPlayback } }
        createSurface(view)
        // The silent media plays to the end in no time. The playlist then ends and the
        // recommendations reach the UI.
        eventually { states.last().recommendations.isNotEmpty() }
        assertEquals(listOf("after-a"), states.last().recommendations.map { it.id })
        assertTrue(states.last().playlistEnded)
        player.destroy()
    }

    @Test
    fun fullscreenReachesThePlayerViewUnlessItOptsOut() {
        val player = OasisPlayer(environment)
        val view = PlayerView(app)
        player.setPlayerView(view)
        player.setFullscreen(true)
        // The fullscreen bit is masked because other flags may be set. After switching back, the
        // whole value must equal `SYSTEM_UI_FLAG_VISIBLE`, which is 0.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, view.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        player.setFullscreen(false)
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, view.systemUiVisibility)

        view.disableFullscreenHandling = true
        player.setFullscreen(true)
        // With `disableFullscreenHandling` set, the view's flags stay untouched, yet the player
        // still reports that it is fullscreen.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, view.systemUiVisibility)
        assertTrue(player.isFullscreen)
        player.destroy()
    }

    @Test
    fun aSourceThePlayerCannotReadShowsTheErrorView() {
        val (player, uiView) = playerShowingItsState()
        // `/x.mp4` falls through to the server's empty response, so the player has nothing it can
        // read.
        player.addContent(ContentResource(id = "x", contentType = "vod", title = "Kaputt",
            sources = listOf(VideoSource(server.url("/x.mp4").toString(), VideoMimeType.MP4))))
        player.play()
        eventually { states.any { it.error != null } }

        // The error state leads to exactly one `ErrorView` in the UI's view tree.
        assertEquals(1, uiView.descendants().filterIsInstance<ErrorView>().size)
        player.destroy()
    }

    @Test
    fun theChromecastPlayerPlaysLocallyHandsOverToTheReceiverAndTakesPlaybackBack() {
        val cast = OasisCast.test()
        // This class has no `@After` for casting, so `finally` resets the receiver even when an
        // assertion fails.
        try {
            val player = OasisPlayerWithChromecast(environment)
            player.addUi(ui)
            player.addContent(listOf(resource("a")))
            player.setPlaylistIndex(0)
            // Playback starts locally, before any receiver is ready.
            eventually { states.any { it.isReadyForPlayback && !it.isChromecast } }

            cast.transitionToReadyForPlayback()
            // Once the receiver is ready, the player switches to it and loads the current item.
            eventually { states.last().isChromecast }
            assertEquals("a", cast.currentState.nowPlaying!!.contentResource.id)

            states.clear()
            cast.transitionToSessionEnding()
            // When the session ends, playback returns locally and is ready again on the same item.
            eventually { states.any { it.isReadyForPlayback && !it.isChromecast } && player.playlistIndex == 0 }
            player.destroy()
        } finally {
            OasisCast.resetAfterTest()
        }
    }
}
