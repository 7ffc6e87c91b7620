/*
 * Implements the wrapper on top of the Google Analytics Android SDK. Construction opts in, sets
 * the dispatch period and creates one tracker for the account, and each screenView or event call
 * builds and sends a single hit. destroy flushes queued hits and then opts out.
 */
package de.jalrovik.easytracking.googleanalytics

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

class GoogleAnalyticsSDK(context: Context, account: String, debug: Boolean): GoogleAnalyticsWrapper {
    private val ga: GoogleAnalytics
    private var tracker: Tracker

    init {
        ga = GoogleAnalytics.getInstance(context)
        ga.appOptOut = false
        // In debug mode queued hits are dispatched every second, otherwise every 120 seconds;
        // setDebug applies the same rule later.
        ga.setLocalDispatchPeriod(if(debug) 1 else 120)

        tracker = ga.newTracker(account)
        tracker.setAnonymizeIp(true)
        tracker.enableAdvertisingIdCollection(true)
    }

    override fun setDebug(debug: Boolean) {
        ga.setLocalDispatchPeriod(if(debug) 1 else 120)
    }

    override fun screenView(screenName: String, customDimensions: Map<Int, String>?) {
        tracker.setScreenName(screenName)

        val screenViewBuilder = HitBuilders.ScreenViewBuilder()

        if (customDimensions != null) {
            customDimensions.forEach { screenViewBuilder.setCustomDimension(it.key, it.value) }
        }

        tracker.send(screenViewBuilder.build())
        // The screen name is a persistent tracker field, so clearing it after the send keeps it
        // off later hits.
        tracker.setScreenName(null)
    }

    override fun event(
        category: String,
        action: String,
        label: String?,
        customDimensions: Map<Int, String>?,
        customMetrics: Map<Int, Float>?,
        screenName: String?
    ) {
        val eventBuilder: HitBuilders.EventBuilder = HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)

        if (customDimensions != null) {
            customDimensions.forEach { eventBuilder.setCustomDimension(it.key, it.value) }
        }

        if (customMetrics != null) {
            // Metrics arrive here as Floats, because GoogleAnalyticsTracker converts them from Int
            // command values.
            customMetrics.forEach { eventBuilder.setCustomMetric(it.key, it.value) }
        }

        // Put the screen name (&cd = content description) directly on the event hit.
        eventBuilder.set("&cd", screenName)

        tracker.send(eventBuilder.build())
    }

    override fun destroy() {
        // Flush first, because once appOptOut is true the SDK stops sending hits.
        ga.dispatchLocalHits()
        ga.appOptOut = true
    }
}
