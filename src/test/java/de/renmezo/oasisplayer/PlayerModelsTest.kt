/*
 * Robolectric tests for the player's models and helpers: the configuration fetcher,
 * ContentResource JSON, the feedback and OM trackers, Pool, chained FullscreenCoordinators and the
 * cast setup. Several of these keep process-wide state, namely the fetcher's httpClient, the
 * tracker's activated flag, the cast options configuration and the OasisCast instance. The tests
 * set this state themselves and reset it where the code shows a reset. Network-bound tests point
 * their clients at one MockWebServer, which tearDown shuts down.
 */
package de.renmezo.oasisplayer

import android.os.Looper
import de.jalrovik.easytracking.eventually
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.cast.Country
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisCastConfiguration
import de.renmezo.oasisplayer.cast.ExpandedControlsActivity
import de.renmezo.oasisplayer.cast.OasisCastNoop
import de.renmezo.oasisplayer.cast.OasisCastOptionsProvider
import de.renmezo.oasisplayer.config.OasisConfigurationException
import de.renmezo.oasisplayer.config.OasisConfigurationFetcher
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.config.model.OpenMeasurementConfiguration
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.player_api.environemnt.Pool
import de.renmezo.oasisplayer.tracking.om.OpenMeasurementTracker
import de.renmezo.oasisplayer.tracking.playerfeedback.PlayerFeedbackTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.xxtea.XXTEA
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerModelsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun configurationIsDecryptedMappedOverriddenAndCached() = runBlocking {
        val json = """{"id": "c1", "tracking": {"baseUrl": "http://127.0.0.1/pf", "clientName": "app"},
            "omsdkTracking": {"isEnabled": false, "partnerName": "p"},
            "source-fetcher": {"max_bandwidth": 9000000, "region": "de"}}"""
        // The fetcher gets the configuration as an XXTEA-encrypted Base64 body, which it has to
        // decrypt.
        val body = XXTEA.encryptToBase64String(json, "XXTEA_KEY_PLACEHOLDER")
        server.enqueue(MockResponse().setBody(body))
        server.enqueue(MockResponse().setBody(body))
        // Responses are handed out in request order. The final 500 is there for the last fetch,
        // which must throw OasisConfigurationException.
        server.enqueue(MockResponse().setResponseCode(500))
        // Every request of the fetcher goes to the local server.
        OasisConfigurationFetcher.httpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url().newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        // These local flags override the server: OM tracking is turned on although the JSON
        // disables it, and forceMinBandwidth lowers max_bandwidth.
        val playerConfig = PlayerConfiguration("c1", isOpenMeasurementTrackingEnabled = true, forceMinBandwidth = true)

        val configuration = OasisConfigurationFetcher.fetchConfig(playerConfig)

        assertEquals("/native/config/c1.json", server.takeRequest().path)
        assertEquals("http://127.0.0.1/pf", configuration.tracking.baseUrl)
        // The third field stays null because the JSON names no script URL.
        assertEquals(OpenMeasurementConfiguration(true, "p", null), configuration.openMeasurementConfiguration)
        // forceMinBandwidth replaces the server's 9000000 with 500000 in the source-fetcher JSON,
        // which is kept as a string.
        assertTrue(configuration.sourceFetcherConfiguration!!.contains("\"max_bandwidth\":500000"))
        // A round trip through the shared GSON must keep the source-fetcher string unchanged.
        val reread = GSON.fromJson(GSON.toJson(configuration), Configuration::class.java)
        assertEquals(configuration.sourceFetcherConfiguration, reread.sourceFetcherConfiguration)
        // Fetching the same configuration again must hand back the cached instance itself.
        assertSame(configuration, OasisConfigurationFetcher.fetchConfig(playerConfig))
        assertThrows(OasisConfigurationException::class.java) { runBlocking { OasisConfigurationFetcher.fetchConfig(playerConfig) } }
        // The client is static, so it is cleared for the tests that follow.
        OasisConfigurationFetcher.httpClient = null
    }

    @Test
    fun contentResourceKeepsUnknownKeysAndSubtitlesById() {
        val json = """{"id": "v1", "contentType": "VOD", "position": 12.5,
            "sources": [{"mimetype": "application/x-mpegURL", "url": "http://127.0.0.1/v.m3u8"}],
            "subtitles": {"de": {"language": "de"}, "Deutsch (CC)": {"label": "Deutsch (CC)", "language": "de"}},
            "brandColor": "#ff0000", "season": 3}"""

        val resource = ContentResource.fromJson(json)

        // Keys outside the model end up in extras. Gson reads untyped numbers as Double, so the
        // season 3 comes back as 3.0.
        assertEquals(mapOf("brandColor" to "#ff0000", "season" to 3.0), resource.extras)
        // Each subtitle's id is its key in the subtitles map, spaces and all.
        assertEquals(setOf("de", "Deutsch (CC)"), resource.subtitles!!.map { it.id }.toSet())
        assertEquals("application/x-mpegURL", resource.sources!!.single().mimeType.value)
        // Serialising and parsing again must give an equal resource.
        assertEquals(resource, ContentResource.fromJson(resource.toJsonString()))
    }

    @Test
    fun feedbackTrackerSendsSupportedEventsOnly() {
        server.start()
        // Events go to the /pf path on the server, tagged with the client name "app".
        val tracker = PlayerFeedbackTracker(app, server.url("/pf").toString(), "app")

        tracker.track("Lifecycle Create", """{"runtime": {"lifecycleId": "l1", "position": 3}, "content": {"id": "v1"}}""")
        tracker.track("Ad Video Midpoint", "{}")

        // Sending is asynchronous, so the wait is up to 5 s.
        val url = server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl
        assertEquals("/pf", url.encodedPath())
        assertEquals("Lifecycle Create", url.queryParameter("eventName"))
        // lifecycleId is read from the payload's runtime object and becomes a query parameter.
        assertEquals("l1", url.queryParameter("lifecycleId"))
        assertEquals("app", url.queryParameter("clientName"))
        // "Ad Video Midpoint" is not supported, so no second request may arrive within 500 ms.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun viewabilityEventsReachTheOmSdkInOrder() {
        // This body answers the request for the OM script URL passed to the tracker below.
        server.enqueue(MockResponse().setBody("/* omid js */"))
        server.start()
        // The OM SDK is activated once per process: as in a new one, whatever ran before.
        OpenMeasurementTracker::class.java.getDeclaredField("activated").apply { isAccessible = true }.setBoolean(null, false)
        // The tracker gets the enabled configuration with the server's script URL and the version
        // "1.0".
        val tracker = OpenMeasurementTracker(app, OpenMeasurementConfiguration(true, "partner", server.url("/omid.js").toString()), "1.0")
        val ad = """"ad": {"rollName": "preroll", "verifications": [{"vendorKey": "v", "url": "http://127.0.0.1/verify.js", "params": "p"}]}"""

        tracker.track("Ad Loaded", JsonObjectWrapper("{$ad}"))
        tracker.track("Ad Video Start", JsonObjectWrapper("{$ad, \"duration\": 15.0, \"isMuted\": false, \"volume\": 0.5}"))
        tracker.track("Ad Paused", JsonObjectWrapper("{$ad}"))
        tracker.track("Ad Playing", JsonObjectWrapper("{$ad}"))
        // An unknown event name must leave no trace in the OM log.
        tracker.track("Unknown", JsonObjectWrapper("{$ad}"))
        tracker.track("Ad Video Complete", JsonObjectWrapper("{$ad}"))

        // The OM calls are read back from the log tag "OMSDK", as message strings.
        val omsdk = { ShadowLog.getLogsForTag("OMSDK").map { it.msg } }
        // "finish" comes last, after "complete", so it marks the end of the asynchronous sequence.
        eventually { omsdk().lastOrNull() == "finish" }
        assertEquals(listOf("activate", "start partner/1.0 [v=http://127.0.0.1/verify.js] VIDEO/VIEWABLE/NATIVE/NATIVE",
            "loaded PREROLL autoplay", "start media 15.0 1.0", "pause", "resume", "complete", "finish"), omsdk())
    }

    @Test
    fun poolFillsServesMissesAndStops() = runBlocking {
        var created = 0
        val destroyed = mutableListOf<Int>()
        // With the Unconfined dispatcher, start fills the pool at once. The factory numbers
        // instances 1, 2, 3 in creation order.
        val pool = Pool(Dispatchers.Unconfined, { ++created }, { destroyed += it }, capacity = 2, refillInterval = 60_000)

        pool.start()
        assertEquals(2, pool.instancesInPool)
        // get hands out the newest instance first: 2, then 1.
        assertEquals(2, pool.get())
        assertEquals(1, pool.get())
        // The third get finds the pool empty, creates instance 3 and counts one miss.
        assertEquals(3, pool.get())
        assertEquals(1, pool.poolMissed)
        assertEquals(3, pool.createdTotal)

        pool.restart()
        pool.stop()
        // After restart and then stop, the pool holds no instances.
        assertEquals(0, pool.instancesInPool)
    }

    @Test
    fun chainedCoordinatorsFollowEachOtherUntilUnchained() {
        val player = FullscreenCoordinator().apply { setFullscreen(true) }
        val ui = FullscreenCoordinator()

        // Chaining copies the state across, so ui becomes fullscreen at once.
        player.chain(ui)
        assertTrue(ui.isFullscreen())
        ui.setFullscreen(false)
        // A change on ui also reaches player, so the link works both ways.
        assertFalse(player.isFullscreen())

        player.unchain(ui)
        player.setFullscreen(true)
        // After unchain, a change on player no longer reaches ui.
        assertFalse(ui.isFullscreen())
        // A coordinator cannot be chained to itself.
        assertThrows(IllegalArgumentException::class.java) { player.chain(player) }
    }

    @Test
    fun castOptionsNameTheReceiverAndTheExpandedControls() {
        // The provider reads this static configuration, so it must be set before getCastOptions.
        OasisCastOptionsProvider.configuration = OasisCastConfiguration("receiver", 0, Country.GERMANY, true)

        val options = OasisCastOptionsProvider().getCastOptions(app)

        assertEquals("receiver", options.receiverApplicationId)
        assertTrue(options.launchOptions.androidReceiverCompatible)
        // The expanded controller and the notification both open ExpandedControlsActivity.
        assertEquals(ExpandedControlsActivity::class.java.name, options.castMediaOptions!!.expandedControllerActivityClassName)
        assertEquals(ExpandedControlsActivity::class.java.name, options.castMediaOptions!!.notificationOptions!!.targetActivityClassName)
    }

    @Test
    fun castStaysNoopWithoutPlayServicesAndSwapsInTheMockForTests() {
        OasisCast.configure(app, OasisCastConfiguration("receiver", 0, Country.GERMANY, true))
        val noop = OasisCast.getInstance()
        // Under Robolectric the configured instance is expected to be OasisCastNoop, with the
        // Chromecast feature off.
        assertTrue(noop is OasisCastNoop)
        assertFalse(noop.isChromecastFeatureEnabled)

        val mock = OasisCast.test()
        assertSame(mock, OasisCast.getInstance())
        // resetAfterTest puts the instance back as it was before test().
        OasisCast.resetAfterTest()
        assertSame(noop, OasisCast.getInstance())
        // Tasks posted to the main looper run before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
