/*
 * Robolectric tests of the EasyTracking React module and the EasyTracker behind it. A mock server
 * supplies the tracker mapping, and log output serves as the evidence. Helpers build React arrays
 * and maps, wait for asynchronous conditions while driving the main looper, and search the
 * EasyTracker log tag. setUp builds a new module for each test. Tracking calls come after setup(),
 * which loads the mapping and creates the tracker instance.
 */
package de.jalrovik.easytracking

import android.app.Activity
import android.os.Looper
import androidx.preference.PreferenceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import de.jalrovik.easytracking.react.EasyTrackingReactPackage
import de.renmezo.modules.call
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeConfig
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Waits (up to 10 s) for [condition], letting main-thread and delayed work run meanwhile. */
fun eventually(condition: () -> Boolean) {
    // The wall-clock deadline makes a condition that never holds fail after 10 s instead of
    // hanging.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // Lets the clock run on too, for work that is posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        // The real sleep gives background threads, such as the mapping download, time to progress
        // between checks.
        Thread.sleep(20)
    }
}

/**
 * True once any line logged under the EasyTracker tag contains the text. The echo tracker's
 * command lines are what the tests read.
 */
fun echoed(text: String) = ShadowLog.getLogsForTag("EasyTracker").any { it.msg.contains(text) }

fun array(vararg items: String): ReadableArray = Arguments.createArray().apply { items.forEach(::pushString) }

/**
 * Builds a ReadableMap whose values are all strings.
 */
fun map(vararg entries: Pair<String, String>): ReadableMap = WritableNativeMap().apply { entries.forEach { putString(it.first, it.second) } }

@RunWith(RobolectricTestRunner::class)
class EasyTrackingTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val reactContext = ReactApplicationContext(app)
    private lateinit var module: NativeModule

    @Before
    fun setUp() {
        server.enqueue(MockResponse().setBody(MAPPING))
        // A second copy of the mapping, because one test calls setup twice.
        server.enqueue(MockResponse().setBody(MAPPING))
        server.start()
        // single fails unless the package creates exactly one module with that name.
        module = EasyTrackingReactPackage().createNativeModules(reactContext).single { it.name == "EasyTrackingReact" }
        module.initialize()
    }

    @After
    fun tearDown() {
        module.onCatalystInstanceDestroy()
        server.shutdown()
    }

    private fun setup() {
        // Passes the mapping URL, the tracker ids to create (only x, the one in MAPPING) and the
        // debug providers (dbg, whose commands appear in the log as EchoTracker lines).
        module.call("setup", server.url("/mapping").toString(), array("x"), array("dbg"))
        // Setup finishes asynchronously. Waiting for the instance keeps later calls from running
        // before the tracker exists.
        eventually { EasyTracker.instance != null }
    }

    /**
     * The tracker created for id x; single also checks there is exactly one.
     */
    private fun sdkLess() = EasyTracker.getTrackers("x").single()

    @Test
    fun screenAndEventBecomeTheMappedCommands() {
        setup()
        module.call("enableAll")
        module.call("trackScreen", "home", map("section" to "news"))
        module.call("trackEvent", "play", null)

        // Waits for the event command; the assertions that follow also read the page view line.
        eventually { echoed("type=sendEvent") }
        assertEquals("/mapping", server.takeRequest().path)
        assertTrue(sdkLess().isEnabled)
        // The screen name and screen params fill the mapping's placeholders. The match stops after
        // section because more entries follow in the data.
        assertTrue(echoed("EchoTracker <dbg> received command: TrackerCommand(provider=dbg, type=sendPageview, data={screenName=home, section=news"))
        assertTrue(echoed("data={action=play}"))
    }

    @Test
    fun enableAndDisableFollowTheLists() {
        setup()
        // The unknown id goes in the list beside x, and x is still enabled.
        module.call("enable", array("x", "unknown"))
        eventually { sdkLess().isEnabled }

        module.call("disable", array("x"))
        eventually { !sdkLess().isEnabled }

        module.call("enableAll")
        eventually { sdkLess().isEnabled }
        module.call("disableAll")
        eventually { !sdkLess().isEnabled }
    }

    @Test
    fun sessionIdStaysUntilResetAndReachesJsAsEvent() {
        setup()
        // Two calls with no reset between them must return the same id.
        val first = Promise().also { module.call("getSessionId", it) }.getValue(10)
        val second = Promise().also { module.call("getSessionId", it) }.getValue(10)

        assertEquals(first, second)
        // The id is 32 lowercase hexadecimal digits.
        assertTrue((first as String).matches(Regex("[0-9a-f]{32}")))
        eventually { reactContext.emittedEvents.isNotEmpty() }
        // The first emitted event is the session-id update, sent as et:event with its name and
        // data wrapped in one map.
        val (name, data) = reactContext.emittedEvents.first()
        assertEquals("et:event", name)
        assertEquals(mapOf("name" to "etSessionIdUpdate", "data" to mapOf("value" to first)), (data as ReadableMap).toHashMap())

        module.call("reset")
        // Without a set-up tracker the lookup fails, and the promise says so.
        assertNotNull(Promise().also { module.call("getSessionId", it) }.getError(10))
        // After reset, a new setup creates a new session id that differs from the first.
        setup()
        assertNotEquals(first, Promise().also { module.call("getSessionId", it) }.getValue(10))
    }

    @Test
    fun contextAndConsentReachTheCommands() {
        // The consent string is stored under the IAB TCF preference key before setup, and it later
        // fills the mapping's tcString placeholder.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", "tc-1").commit()
        setup()
        module.call("setContext", map("brand" to "sat1"))
        // 7 is the vendorId the mapping gives tracker x, so this vendor list enables x.
        module.call("enableWithVendorList", Arguments.createArray().apply { pushString("7") }, null)
        module.call("trackScreen", "home", null)

        eventually { echoed("type=sendPageview") }
        assertTrue(sdkLess().isEnabled)
        assertTrue(echoed("brand=sat1"))
        assertTrue(echoed("consent=tc-1"))
    }

    @Test
    fun missingOrBrokenCoreReachesTheErrorCallback() {
        val errors = mutableListOf<EasyTrackerError>()
        // A core file that does not exist makes setup report UnknownException through the error
        // callback.
        EasyTracker.setup(app, { JsBridge(JsBridgeConfig.standardConfig()) }, "", "missing.js", emptyList(),
            { DeviceModel("model", null, null) }, { errors += it }, Dispatchers.Unconfined)
        eventually { errors.isNotEmpty() }
        assertTrue(errors.single() is EasyTrackerError.UnknownException)

        // A JS core that gives no etBootstrap object.
        val frozen = { JsBridge(JsBridgeConfig.standardConfig()).apply { evaluateNoRetVal("Object.defineProperty(this, 'etBootstrap', {value: 1})") } }
        // defineProperty with only a value makes etBootstrap a read-only number rather than an
        // object, and setup reports InvalidJS and leaves no instance.
        EasyTracker.setup(app, frozen, "", "etBootstrap.js", emptyList(), { DeviceModel("model", null, null) }, { errors += it }, Dispatchers.Unconfined)
        eventually { errors.size == 2 }
        assertTrue(errors[1] is EasyTrackerError.InvalidJS)
        assertNull(EasyTracker.instance)
    }

    @Test
    fun activityProviderFollowsTheResumedActivity() {
        // What the manifest's androidx.startup provider has the initializer do when the app starts.
        EasyTrackerInitializer().create(app)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // After the initializer runs, the provider returns the activity that has been resumed.
        assertSame(controller.get(), EasyTrackerActivityProvider.currentActivity)

        controller.pause()
        // Pausing clears the current activity, so only a resumed activity is ever returned.
        assertNull(EasyTrackerActivityProvider.currentActivity)
    }

    companion object {
        /**
         * Tracker x has vendor 7. There is one page command for provider dbg with placeholders,
         * and "*" maps every event name to a sendEvent command.
         */
        private val MAPPING = """{
            "trackers": {"x": {"config": {}, "vendorId": 7}},
            "pages": [{"provider": "dbg", "type": "sendPageview",
                       "data": {"screenName": "{{screenName}}", "section": "{{section}}", "brand": "{{brand}}", "consent": "{{tcString}}"}}],
            "events": {"*": [{"provider": "dbg", "type": "sendEvent", "data": {"action": "{{eventName}}"}}]}
        }"""
    }
}
