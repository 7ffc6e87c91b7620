// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): its logger writes to the Android log.
package com.instabug.library.util;

import android.util.Log;

public final class InstabugSDKLogger {

    private InstabugSDKLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void addVerboseLog(String tag, String message) {
        Log.v(tag, message);
    }
}
