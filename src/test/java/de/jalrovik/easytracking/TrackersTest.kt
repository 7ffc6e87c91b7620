/*
 * Drives the trackers made by createEasyTracker on the Robolectric application and checks what
 * they leave behind: log lines, INFOnline session state or a shown dialog. Each command goes
 * through process as a TrackerCommand built by the local send helper. Most tests send a command
 * before enable to show that a disabled tracker drops it without an error. They then enable the
 * tracker with a config and compare the calls it forwards. The last test goes through the React
 * module instead: it loads a mapping from a MockWebServer and waits until a screen view shows up
 * in the log.
 */
package de.jalrovik.easytracking

import android.app.Activity
import android.app.AlertDialog
import com.facebook.react.bridge.ReactApplicationContext
import de.infonline.lib.IOLSession
import de.infonline.lib.IOLSessionType
import de.jalrovik.easytracking.react.EasyTrackingReactPackage
import de.renmezo.modules.call
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TrackersTest {

    /**
     * The one Robolectric application that every tracker in these tests is created with.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun tracker(identifier: String) = createEasyTracker(identifier, app)

    /**
     * Builds the command with the tracker's own identifier, so a command cannot reach a tracker
     * under another id; if the same key is given twice, toMap keeps the later value.
     */
    private fun EasyTrackerInterface.send(type: String, vararg data: Pair<String, Any>) =
        process(TrackerCommand(identifier, type, data.toMap()))

    /**
     * Only the message text, in logging order, so tests can compare plain strings.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun googleAnalyticsSendsPageviewsAndEventsWithNumberedDimensions() {
        val ga = tracker("googleAnalytics")
        // Sent while still disabled; the expected hits below start with the 'home' screen, so this
        // pageview must leave no hit.
        ga.send("sendPageview", "screenName" to "early")
        ga.enable("account" to "UA-1")

        // Of these dimensions only '3' to 'a' comes out, as &cd3=a; the non-numeric key 'x' and
        // the non-string value 5 under '4' leave nothing in the hit.
        ga.send("sendPageview", "screenName" to "home", "customDimensions" to mapOf("3" to "a", "x" to "b", "4" to 5))
        // Metric '1' with the Int 5 is expected as &cm1=5.0, while '2' with 2.5 does not appear in
        // the hit.
        ga.send("sendEvent", "category" to "video", "action" to "play", "label" to "l", "screenName" to "home",
            "customMetrics" to mapOf("1" to 5, "2" to 2.5))

        // The expected hits list their keys in alphabetical order, and both report anonymize ip
        // and ad id as true.
        assertEquals(listOf(
            "hit {&cd=home, &cd3=a, &t=screenview, &tid=UA-1} (anonymize ip true, ad id true)",
            "hit {&cd=home, &cm1=5.0, &ea=play, &ec=video, &el=l, &t=event, &tid=UA-1} (anonymize ip true, ad id true)"
        ), logged("GoogleAnalytics").filter { it.startsWith("hit") })
        // A pageview without screenName throws CommandMissingData, which names the missing key,
        // instead of sending a hit.
        val missing = assertThrows(EasyTrackerError.CommandMissingData::class.java) { ga.send("sendPageview") }
        assertEquals("screenName", missing.key)

        ga.disable()
        assertFalse(ga.isEnabled)
    }

    @Test
    fun infonlineLogsKnownEventsAndSendsThemOnDisable() {
        val ivw = tracker("ivw")
        ivw.send("trackViewEvent", "marketingCode" to "m", "eventType" to "viewEventTypeAppeared")
        ivw.enable("offerId" to "offer")
        // The SZM session is read after enable, so it is the one whose offerIdentifier enable has
        // set.
        val session = IOLSession.getSessionForType(IOLSessionType.SZM)

        // Together with the event sent before enable, only this one and the video play event end
        // up in loggedEvents; the event with viewEventTypeUnknown is left out, which leaves two
        // entries.
        ivw.send("trackViewEvent", "marketingCode" to "m", "eventType" to "viewEventTypeAppeared")
        ivw.send("trackViewEvent", "marketingCode" to "m", "eventType" to "viewEventTypeUnknown")
        ivw.send("trackVideoEvent", "marketingCode" to "v", "eventType" to "videoEventTypePlay")

        assertEquals("offer", session.offerIdentifier)
        assertEquals(listOf("IOLViewEvent(Appeared, m, null)", "IOLVideoEvent(Play, v, null)"), session.loggedEvents.map { it.toString() })
        // Disable sends both logged events and clears the offer identifier again.
        ivw.disable()
        assertEquals(2, session.sentEvents.size)
        assertNull(session.offerIdentifier)

        // The 'oewa' tracker writes its offer id into the OEWA session, not into SZM.
        tracker("oewa").enable("offerId" to "at-offer")
        assertEquals("at-offer", IOLSession.getSessionForType(IOLSessionType.OEWA).offerIdentifier)
    }

    @Test
    fun surveyNeedsTheCurrentActivity() {
        val survey = tracker("ivwSurvey")
        survey.enable("offerId" to "offer")
        // The tracker is enabled, but with no current activity showSurvey still throws
        // GeneralError.
        assertThrows(EasyTrackerError.GeneralError::class.java) { survey.send("showSurvey") }

        // The initializer is created before the activity is set up; after that showSurvey is
        // expected to succeed and show an AlertDialog whose message contains the offer id.
        EasyTrackerInitializer().create(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        survey.send("showSurvey")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Invitation to the survey offer (de)", shadowOf(dialog).message)
        activity.pause()
    }

    @Test
    fun nielsenForwardsPlaybackCalls() {
        val nielsen = tracker("nielsen")
        nielsen.enable("appid" to "a", "sfcode" to "dcr", "appversion" to "1", "appname" to "n", "clientid" to "c", "other" to "x")

        nielsen.send("play", "info" to mapOf("channelName" to "one"))
        nielsen.send("loadMetaData", "info" to mapOf("assetid" to "v1"))
        nielsen.send("setPlayheadPosition", "position" to 42)
        nielsen.send("stop")
        nielsen.send("end")

        // The first AppSdk line comes from enable, and the remaining lines follow the command
        // order; loadMetaData is logged as loadMetadata.
        assertTrue(logged("AppSdk")[0].startsWith("started with {"))
        assertFalse(logged("AppSdk")[0].contains("other"))
        assertEquals(listOf("play {\"channelName\":\"one\"}", "loadMetadata {\"assetid\":\"v1\"}", "setPlayheadPosition 42", "stop", "end"),
            logged("AppSdk").drop(1))
        assertThrows(EasyTrackerError.CommandMissingData::class.java) { nielsen.send("setPlayheadPosition", "position" to 42.0) }
        nielsen.disable()
        // Disable adds a final 'close' line.
        assertEquals("close", logged("AppSdk").last())
    }

    @Test
    fun sensicForwardsStreamCalls() {
        val sensic = tracker("sensic")
        sensic.enable("configUrl" to "http://127.0.0.1/config", "mediaId" to "media")
        val params = mapOf("cp1" to "x")
        val options = mapOf("o" to "y")

        // No line is logged for this call, but every later line ends in @7, so the last position
        // is added to each stream call.
        sensic.send("updatePosition", "position" to 7)
        sensic.send("impression", "contentId" to "c")
        sensic.send("playStreamOnDemand", "contentId" to "c", "streamId" to "s", "options" to options, "customParams" to params)
        sensic.send("playStreamLive", "contentId" to "c", "streamStart" to "2024", "streamOffset" to 3, "streamId" to "s",
            "options" to options, "customParams" to params)
        // The volume is passed as the string "50" and logged as it is.
        sensic.send("updateVolume", "volume" to "50")
        sensic.send("updateScreen", "screen" to "full")
        sensic.send("stop")
        sensic.send("skip")

        // Each line is cut after '): ', so only the call and its arguments are compared;
        // impression, sent with only contentId, logs null in its second place.
        assertEquals(listOf("impression c null @7", "playStreamOnDemand c s {o=y} {cp1=x} @7",
            "playStreamLive c 2024 3 s {o=y} {cp1=x} @7", "volume 50 @7", "screen full @7", "stop @7", "skip @7"),
            logged("S2SAgent").map { it.substringAfter("): ") })
    }

    @Test
    fun unknownCommandTypesRaiseAndDisabledTrackersDrop() {
        // Each tracker first gets 'nonsense' while disabled and must not throw. Only
        // googleAnalytics has a config, so only it is then enabled and must reject the type with
        // UnknownCommandType; nielsen and sensic are checked only while disabled.
        listOf("googleAnalytics" to ("account" to "UA-1"), "nielsen" to null, "sensic" to null).forEach { (id, config) ->
            val tracker = tracker(id)
            tracker.send("nonsense")
            if (config != null) {
                tracker.enable(config)
                assertThrows(EasyTrackerError.UnknownCommandType::class.java) { tracker.send("nonsense") }
            }
        }
    }

    @Test
    fun screenFromTheJsCoreReachesGoogleAnalytics() {
        val server = MockWebServer()
        // The mapping enables googleAnalytics with account UA-9 and turns every page into a
        // sendPageview whose screenName comes from the {{screenName}} placeholder, so
        // trackScreen("start") should produce &cd=start.
        server.enqueue(MockResponse().setBody("""{"trackers": {"googleAnalytics": {"config": {"account": "UA-9"}}},
            "pages": [{"provider": "googleAnalytics", "type": "sendPageview", "data": {"screenName": "{{screenName}}"}}]}"""))
        // single() requires the package to create exactly one native module.
        val module = EasyTrackingReactPackage().createNativeModules(ReactApplicationContext(app)).single()
        module.initialize()

        // The arguments are the mapping URL served by the mock server, the provider ids to use and
        // null.
        module.call("setup", server.url("/mapping").toString(), array("googleAnalytics"), null)
        module.call("enableAll")
        module.call("trackScreen", "start", null)

        // The mapping comes over HTTP, so the hit arrives later; the check is polled with
        // eventually instead of asserted at once.
        eventually { logged("GoogleAnalytics").any { it.startsWith("hit {&cd=start, &t=screenview, &tid=UA-9}") } }
        // The module is torn down before the server it fetched from is shut down.
        module.onCatalystInstanceDestroy()
        server.shutdown()
    }
}
