/*
 * Robolectric tests of the features fetch against a local mock web server. setUp waits for the
 * fetch started by the app to finish, points the base URL at the server and clears the singleton,
 * so each test gets a fresh service. Callback results go into a queue that tests poll with
 * timeouts. The tests cover caching with an ETag, failure with no server, and the debounce that
 * merges close calls.
 */
package com.instabug.library

import android.os.SystemClock
import com.instabug.library.networkv2.request.Request
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.TaskDebouncer
import com.instabug.reactlibrary.RNInstabugReactnativePackage
import de.jalrovik.easytracking.eventually
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FeaturesServiceTest {

    private val server = MockWebServer()
    /**
     * Successes and errors share one queue, so a single poll sees whichever arrives first. A null
     * poll means no callback ran within the wait.
     */
    private val results = LinkedBlockingQueue<Any>()
    private val callbacks = object : Request.Callbacks<String, Throwable> {
        override fun onSucceeded(response: String) { results.add(response) }
        override fun onFailed(error: Throwable) { results.add(error) }
    }

    @Before
    fun setUp() {
        // The app's start (MainApplication builds the package) may still be fetching from the
        // default service: that fetch is over before the base URL points at the local server.
        val debouncer = FeaturesService::class.java.getDeclaredField("debouncer").apply { isAccessible = true }.get(FeaturesService.getInstance())
        (TaskDebouncer::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(debouncer) as ExecutorService)
            .apply { shutdown() }.awaitTermination(10, TimeUnit.SECONDS)
        server.start()
        SettingsManager.getInstance().setBaseUrl(server.url("/api").toString())
        // A new service (and debouncer) for each test, as in a new process.
        FeaturesService::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() = server.shutdown()

    /** Lets the two-second debounce window of an earlier fetch pass. */
    private fun nextWindow() = ShadowSystemClock.advanceBy(Duration.ofSeconds(3))

    /**
     * Waits up to 5 s for one callback result and returns null if none arrives.
     */
    private fun fetch(): Any? {
        FeaturesService.getInstance().fetchFeatures(callbacks)
        return results.poll(5, TimeUnit.SECONDS)
    }

    @Test
    fun okAnswerIsCachedAndNextFetchSendsItsEtag() {
        // The first answer carries its ETag in an If-Match header, which the service stores as the
        // cache's etag. The second answer is a 304 for the conditional fetch.
        server.enqueue(MockResponse().setBody("""{"ttl": 60}""").setHeader("If-Match", "etag-1"))
        server.enqueue(MockResponse().setResponseCode(304))

        // Building the package starts a fetch by itself, so the test observes it through the
        // server instead of calling fetchFeatures.
        RNInstabugReactnativePackage.Builder("app-token", RuntimeEnvironment.getApplication()).build()
        val first = server.takeRequest(5, TimeUnit.SECONDS)!!
        eventually { ShadowLog.getLogsForTag("Instabug").any { it.msg == """Features: {"ttl": 60}""" } }
        assertEquals("/api/features", first.path)
        // Nothing is cached yet, so the first request sends no If-Match.
        assertNull(first.getHeader("If-Match"))
        assertEquals("app-token", first.getHeader("application_token"))
        val cache = SettingsManager.getInstance().featuresCache
        assertEquals(60L, cache.ttl)
        assertEquals("etag-1", cache.etag)

        // Without moving the clock past the window, this second call would be merged into the
        // first.
        nextWindow()
        FeaturesService.getInstance().fetchFeatures(callbacks)
        assertEquals("etag-1", server.takeRequest().getHeader("If-Match"))
        // The 304 produces no callback within 500 ms and leaves the cached ttl at 60.
        assertNull(results.poll(500, TimeUnit.MILLISECONDS))
        assertEquals(60L, SettingsManager.getInstance().featuresCache.ttl)
    }

    @Test
    fun unreachableServiceCallsOnFailed() {
        // With the server shut down the request cannot connect, so onFailed puts a Throwable in
        // the queue.
        server.shutdown()

        assertTrue(fetch() is Throwable)
    }

    @Test
    fun callsWithinDebounceWindowMakeOneRequest() {
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setBody("{}"))

        FeaturesService.getInstance().fetchFeatures(callbacks)
        // Advances Robolectric's simulated clock by 1 s, which keeps the second call inside the
        // 2-second window.
        SystemClock.sleep(1000)
        FeaturesService.getInstance().fetchFeatures(callbacks)

        assertEquals("{}", results.poll(5, TimeUnit.SECONDS))
        assertNull(results.poll(500, TimeUnit.MILLISECONDS))
        // One request serves both calls: one result arrives, and the second queued response is
        // never taken.
        assertEquals(1, server.requestCount)
    }
}
