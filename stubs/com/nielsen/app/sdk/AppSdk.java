// Stand-in for the Nielsen App SDK (a vendor library that no registry serves): the SDK logs each
// call it is given, and tells its notifier that it started.
package com.nielsen.app.sdk;

import android.content.Context;
import android.util.Log;
import org.json.JSONObject;

public class AppSdk {

    public static final int EVENT_STARTUP = 2000;

    public AppSdk(Context context, JSONObject appInfo, IAppNotifier notifier) {
        Log.d("AppSdk", "started with " + appInfo);
        notifier.onAppSdkEvent(System.currentTimeMillis(), EVENT_STARTUP, "AppSdk started");
    }

    private void record(String call) {
        Log.d("AppSdk", call);
    }

    public void loadMetadata(JSONObject metadata) {
        record("loadMetadata " + metadata);
    }

    public void play(JSONObject channelInfo) {
        record("play " + channelInfo);
    }

    public void setPlayheadPosition(long position) {
        record("setPlayheadPosition " + position);
    }

    public void stop() {
        record("stop");
    }

    public void end() {
        record("end");
    }

    public void close() {
        record("close");
    }
}
