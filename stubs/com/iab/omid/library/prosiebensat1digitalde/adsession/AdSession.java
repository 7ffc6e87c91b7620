// Stand-in for the IAB Open Measurement SDK (an ad-measurement SDK that cannot be had here): an ad session logs, in order, what it
// and its ad and media events are told (log tag "OMSDK").
package com.iab.omid.library.prosiebensat1digitalde.adsession;

import android.util.Log;
import android.view.View;

public final class AdSession {

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static void log(String message) {
        Log.d("OMSDK", message);
    }

    /**
     * Works before activation, where OMSDK throws IllegalStateException until Omid.activate.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }

    public void start() {
        log("start " + context + " " + configuration);
    }

    public void registerAdView(View view) {
        log("registerAdView " + view.getClass().getSimpleName());
    }

    public void addFriendlyObstruction(View view) {
        log("addFriendlyObstruction " + view.getClass().getSimpleName());
    }

    public void removeFriendlyObstruction(View view) {
        log("removeFriendlyObstruction " + view.getClass().getSimpleName());
    }

    public void error(ErrorType type, String message) {
        log("error " + type + " " + message);
    }

    public void finish() {
        log("finish");
    }
}
