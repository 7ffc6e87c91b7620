// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): errors are logged.
package com.instabug.library.core;

import android.util.Log;

public final class InstabugCore {

    private InstabugCore() {
    }

    public static void reportError(Throwable throwable, String message) {
        Log.e("InstabugCore", message, throwable);
    }
}
