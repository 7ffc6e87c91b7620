package com.facebook.react;

import android.app.Application;
import com.microsoft.codepush.react.CodePush;
import de.jalrovik.easytracking.react.EasyTrackingReactPackage;
import de.renmezo.magellannative.BuildConfig;
import de.renmezo.magellannative.R;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The React Native packages of the libraries the app links (in a Gradle build this list is
 * generated from the autolinked npm libraries; here it lists those whose code the app holds).
 */
public class PackageList {

    private final Application application;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.application = reactNativeHost.getApplication();
    }

    /**
     * A new mutable list on every call. CodePush takes its deployment key from the app's string
     * resources and whether this is a debug build.
     */
    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.asList(
                new CodePush(application.getString(R.string.CodePushDeploymentKey), application, BuildConfig.DEBUG),
                new EasyTrackingReactPackage()
        ));
    }
}
