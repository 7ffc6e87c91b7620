package de.jalrovik.easytracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the application's activities and keeps the resumed one, weakly, for trackers that need
 * an activity (the survey).
 */
class EasyTrackerActivityProvider(application: Application) {

    companion object {
        /**
         * A companion field, so every provider instance shares one current activity. It is held
         * weakly so that a finished activity can still be collected.
         */
        private var current: WeakReference<Activity>? = null

        /** The resumed activity, or null while none is. */
        val currentActivity: Activity?
            get() = current?.get()
    }

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                // This clears only when the paused activity is still the current one. If another
                // activity has already resumed, its reference is kept.
                if (currentActivity === activity) current = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
