/*
 * Runs as a Robolectric test, either from a JUnit runner or through main, which gives the class to
 * JUnitCore and exits with 0 or 1. The test takes the application Robolectric built, reports
 * whether the Winter graph is open and which jobs the scheduler holds, then registers a package
 * before it resolves the launch intent. From the launcher it follows each started activity in
 * turn. The last activity built is the one whose decor view is drawn, and the React context is
 * printed from the application.
 */
package de.renmezo.start

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.facebook.react.ReactApplication
import io.jentz.winter.Winter
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric the way Android does: the manifest's application, then the
 * launcher activity by its launcher intent, then the activity that one starts. It prints what
 * happened and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application ${app.javaClass.name} created; dependency graph open: ${Winter.graphOrNull != null}")
        val jobs = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        jobs.forEach { println("Job ${it.id} scheduled for ${it.service.className}") }

        // This device has the HMS core app (Robolectric has neither Play services nor HMS), so the
        // launcher gate lets the app open.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        // The !! fails the test when the manifest declares no launcher activity for this package.
        val launcherIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes the activity through create, start and resume and makes it visible, so any
        // activity it starts during those steps is already queued on its shadow.
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcherIntent.component!!.className) as Class<Activity>, launcherIntent).setup().get()
        println("Launcher activity ${activity.javaClass.name} started; finishing: ${activity.isFinishing}")
        // nextStartedActivity removes the intent it returns, so only the first activity each one
        // starts is followed; the loop ends at the first activity that starts none.
        var next: Intent? = shadowOf(activity).nextStartedActivity
        while (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            println("Activity ${activity.javaClass.name} started")
            next = shadowOf(activity).nextStartedActivity
        }

        // The context is null until something has called createReactContextInBackground, so the
        // printed list can be null.
        val reactContext = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext
        println("React Native modules built from the host's packages: ${reactContext?.nativeModules?.joinToString { it.name }}")

        val screen = activity.window.decorView
        val file = File("target/start-screen.png")
        saveScreen(screen, file)
        println("Screen saved as $file")
    }

    private fun saveScreen(view: View, file: File) {
        // coerceAtLeast(1) keeps createBitmap from throwing when the view has no size yet: a 0×0
        // view gives a 1×1 image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The folder "target" is resolved against the working directory.
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream after
        // compress returns.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
