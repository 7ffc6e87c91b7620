// Stand-in for react-native-orientation-locker's lifecycle hook (an npm library for the React
// Native runtime): a plain lifecycle listener, since no JS asks for an orientation lock here.
package org.wonday.orientation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class OrientationActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final OrientationActivityLifecycle INSTANCE = new OrientationActivityLifecycle();

    public static OrientationActivityLifecycle getInstance() {
        return INSTANCE;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
