// Stand-in for Google Analytics v4 (its served versions cannot share a classpath with current Play
// services, and it reports to a measurement service): the shared instance makes the trackers
// and keeps the app-wide settings.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private boolean appOptOut;
    private int localDispatchPeriod = 1800;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /** While opted out, trackers send nothing. */
    public void setAppOptOut(boolean appOptOut) {
        this.appOptOut = appOptOut;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
        Log.d("GoogleAnalytics", "local dispatch period " + seconds + " s");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Hits are only logged by the trackers, so there is nothing to dispatch. */
    public void dispatchLocalHits() {
        Log.d("GoogleAnalytics", "dispatchLocalHits");
    }
}
