/*
 * Starts the real MainApplication under Robolectric and checks what start-up, the splash and main
 * activities, the boot receiver and the two home-screen sync job services do. Job services are run
 * by hand: jobParameters builds the parameters a job would receive, serve sets a MockWebServer
 * dispatcher for the popular and recent video requests, and previewPrograms reads back the rows
 * the jobs wrote to the home-screen provider. Each test swaps RxJava's io scheduler, to a
 * TestScheduler or to trampoline, so async work either waits for triggerActions or runs inline.
 * tearDown resets the Rx plugins and shuts the server down.
 */
package de.renmezo.magellannative

import android.app.Dialog
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Looper
import android.os.PersistableBundle
import androidx.preference.PreferenceManager
import com.facebook.react.bridge.ReactContext
import com.google.android.mediahome.video.MediaHomeProvider
import com.google.android.mediahome.video.VideoContract
import de.renmezo.googlediscovery.channelapi.SyncChannelJobService
import de.renmezo.googlediscovery.channelapi.SyncProgramsJobService
import de.renmezo.googlediscovery.channelapi.model.VideoProgram
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisCastNoop
import de.renmezo.seventv.db.AppDb
import io.jentz.winter.Winter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import android.net.Uri
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job parameters as the system hands them to a job service. */
fun jobParameters(jobId: Int, extras: PersistableBundle = PersistableBundle()): JobParameters {
    // Uses reflection on the constructor with the most parameters; maxByOrNull is null only if
    // there are no constructors, and then !! throws.
    val constructor = JobParameters::class.java.constructors.maxByOrNull { it.parameterCount }!!
    var idSet = false
    val args = constructor.parameterTypes.map { type ->
        when (type) {
            // Only the first Int parameter gets jobId; any later Int gets 0, so the job id has to
            // be the first int in that constructor.
            Int::class.javaPrimitiveType -> if (idSet) 0 else jobId.also { idSet = true }
            Boolean::class.javaPrimitiveType -> false
            Long::class.javaPrimitiveType -> 0L
            // The bundle goes into every PersistableBundle parameter; any type not listed gets
            // null.
            PersistableBundle::class.java -> extras
            else -> null
        }
    }
    return constructor.newInstance(*args.toTypedArray()) as JobParameters
}

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read asks the scheduler again and sees the jobs pending at that moment.
     */
    private val jobs get() = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
    private val server = MockWebServer()

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        server.shutdown()
    }

    @Test
    fun startUpOpensTheGraphSchedulesTheChannelJobAndKeepsCastOff() {
        // Start-up is checked through its effects: the Winter graph is open, an Rx error handler
        // is set and cast is the no-op instance.
        assertTrue(app is MainApplication)
        assertNotNull(Winter.graphOrNull)
        assertNotNull(RxJavaPlugins.getErrorHandler())
        assertTrue(OasisCast.getInstance() is OasisCastNoop)
        // single() also checks that start-up scheduled exactly one job, with id 1, for
        // SyncChannelJobService.
        val job = jobs.single()
        assertEquals(1, job.id)
        assertEquals(SyncChannelJobService::class.java.name, job.service.className)
    }

    @Test
    fun launcherOpensTheAppWithItsExtrasOnlyWhenAServiceIsThere() {
        val intent = Intent(app, SplashActivity::class.java).putExtra("deep", "link")
        // Before the package is installed, SplashActivity finishes at once and starts nothing.
        val without = Robolectric.buildActivity(SplashActivity::class.java, intent).create().get()
        assertTrue(without.isFinishing)
        assertNull(shadowOf(without).nextStartedActivity)

        // Once this package is present, the splash starts MainActivity, passes its extras on (here
        // 'deep' to 'link') and finishes.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        val with = Robolectric.buildActivity(SplashActivity::class.java, intent).create().get()

        val started = shadowOf(with).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("link", started.getStringExtra("deep"))
        assertTrue(with.isFinishing)
    }

    @Test
    fun mainActivityBuildsTheModulesShowsTheSplashAndTellsOrientation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val context = (app as MainApplication).reactNativeHost.reactInstanceManager.currentReactContext as ReactContext

        // Exactly these five native module names are expected, no more and no fewer.
        assertEquals(setOf("AppConfigManager", "DeepLinking", "Hms", "ToggleNotification", "EasyTrackingReact"),
            context.nativeModules.map { it.name }.toSet())
        assertTrue((ShadowDialog.getLatestDialog() as Dialog).isShowing)

        // A landscape configuration change must make onOrientationChange with 'LANDSCAPE' the last
        // emitted event.
        controller.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(listOf("onOrientationChange", "LANDSCAPE"), context.emittedEvents.last().toList())
    }

    @Test
    fun bootBroadcastSchedulesTheChannelJobBeforeItFinishes() {
        val io = TestScheduler()
        // io work now waits on the TestScheduler, so whatever the receiver starts there stays
        // pending until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { io }
        (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancelAll()
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName)

        app.sendBroadcast(boot)
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the future of the receiver's original pending result, which completes when the
        // receiver finishes its async work.
        val finished = shadowOf(shadowOf(shadowOf(app).getReceiversForIntent(boot).single()).originalPendingResult).future
        // The receiver has returned but not finished, because its io work has not run yet.
        assertFalse(finished.isDone)

        io.triggerActions()
        assertTrue(finished.isDone)
        // After the io work runs, the pending result completes and job 1 is pending again.
        assertEquals(listOf(1), jobs.map { it.id })
    }

    /**
     * Each clip gets a title with a season and episode prefix, a duration, a show id 'show1' and
     * an http Teaser image under the mock server's host.
     */
    private fun programsFrom(vararg clips: String) = """{"response": {"data": [${clips.joinToString(",") { clip ->
        """{"clipId": "$clip", "subType": "Hauptfilm", "titles": {"default": "Staffel 1 Episode 1: Folge $clip"}, "duration": 1200,
            "createdAt": 1500, "productPlacement": false, "tvShow": {"id": "show1", "titles": {"default": "Show"}},
            "images": [{"id": "i$clip", "subType": "Teaser", "url": "http://127.0.0.1/img/$clip"}]}"""
    }}]}}"""

    /**
     * Requests whose path starts with /videos/popular get the popular body; every other request
     * gets the recent body.
     */
    private fun serve(popular: String, recent: String) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(if (request.path.startsWith("/videos/popular")) popular else recent)
        }
    }

    private fun previewPrograms(): List<Map<String, String?>> =
        app.contentResolver.query(Uri.parse("content://${VideoContract.AUTHORITY}/preview_program"), null, null, null, "_id")!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) (0 until cursor.columnCount).associate { cursor.getColumnName(it) to cursor.getString(it) } else null }.toList()
        }

    @Test
    fun channelAndProgramJobsPublishToTheHomeScreenAndKeepThePrograms() {
        // Registers the home-screen provider, and trampoline makes io work run inline, so
        // onStartJob has finished its work when it returns.
        Robolectric.setupContentProvider(MediaHomeProvider::class.java, VideoContract.AUTHORITY)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server.start()
        // Points the middleware base URL at the mock server, so the jobs fetch from it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("middleware_base_url", server.url("/").toString()).commit()
        serve(programsFrom("c1", "c2"), programsFrom("c3"))

        // Runs the channel job with id 1, the id that start-up schedules.
        Robolectric.buildService(SyncChannelJobService::class.java).create().get().onStartJob(jobParameters(1))
        val channel = com.google.android.mediahome.video.PreviewChannelHelper(app).allChannels.single()
        assertEquals("Magellan", channel.displayName)
        // The channel job is expected to schedule the programs job with id 1000 plus the channel
        // id, for example 1003 for channel 3, with the channel id under 'channel_id'.
        val programsJob = jobs.single { it.id == 1000 + channel.id.toInt() }
        assertEquals(channel.id, programsJob.extras.getLong("channel_id"))

        val programsService = Robolectric.buildService(SyncProgramsJobService::class.java).create().get()
        // Runs the programs job with the id and extras that the channel job gave it.
        programsService.onStartJob(jobParameters(programsJob.id, programsJob.extras))

        val published = previewPrograms()
        // In _id order, the popular clips c1 and c2 come before the recent clip c3.
        assertEquals(listOf("magellan://channel/show1/full/video/c1", "magellan://channel/show1/full/video/c2",
            "magellan://channel/show1/full/video/c3"), published.map { it["intent_uri"] })
        // The season and episode prefix is stripped from the title, which leaves 'Folge c1'.
        assertEquals("Folge c1", published[0]["title"])
        assertEquals("4", published[0]["type"])
        // The image URL is expected with https and a /profile:mag-396x223 suffix added to the
        // path.
        assertEquals("https://127.0.0.1/img/c1/profile:mag-396x223", published[0]["poster_art_uri"])
        val stored = AppDb(app).readPrograms(channel.id)
        // The database keeps the same program ids as the published rows, in the same order.
        assertEquals(published.map { it["_id"]!!.toLong() }, stored.map { it.programId })

        // c5 comes without a duration and without a teaser image.
        serve(programsFrom("c2", "c4"), """{"response": {"data": [{"clipId": "c5", "subType": "Hauptfilm",
            "titles": {"default": "Folge c5"}, "createdAt": 1500, "productPlacement": false}]}}""")
        // The same programs service instance is run again with the same parameters.
        programsService.onStartJob(jobParameters(programsJob.id, programsJob.extras))

        val republished = previewPrograms()
        assertEquals(listOf("magellan://channel/show1/full/video/c2", "magellan://channel/show1/full/video/c4",
            "magellan://channel/null/full/video/c5"), republished.map { it["intent_uri"] })
        // c2 keeps the row id it got in the first round instead of being inserted again.
        assertEquals(published[1]["_id"], republished[0]["_id"])
        // The missing duration is published as -1, and without a Teaser image there is no poster.
        assertEquals(listOf("-1", null), listOf(republished[2]["duration_millis"], republished[2]["poster_art_uri"]))
        // The stored programs are replaced, not added to: only c2, c4 and c5 remain.
        assertEquals(listOf("c2", "c4", "c5"), AppDb(app).readPrograms(channel.id).map { it.id })
    }

    @Test
    fun appDbReplacesAChannelsPrograms() {
        val db = AppDb(app)
        val program = VideoProgram("v1", "Titel", "Show", null, null, "s1", 7, 1200, Uri.parse("magellan://channel/s1/full/video/v1"))

        // Storing twice for channel 3 replaces its list, so after the second call only v1 is left,
        // and channel 4, never written, reads as empty.
        db.storeProgram(3, listOf(program, program.copy(id = "v2", programId = 8)))
        db.storeProgram(3, listOf(program))

        assertEquals(listOf(program), db.readPrograms(3))
        assertEquals(emptyList<VideoProgram>(), db.readPrograms(4))
    }
}
