// Stand-in for react-native-code-push (an npm library that needs the React Native runtime and an
// update server): no updates are fetched, so the bundle is the one the app ships.
package com.microsoft.codepush.react;

import android.content.Context;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;

public class CodePush implements ReactPackage {

    private static CodePush instance;

    public CodePush(String deploymentKey, Context context, boolean isDebugMode) {
        instance = this;
    }

    /** The JS bundle to load; a CodePush instance must have been built first. */
    public static String getJSBundleFile() {
        if (instance == null) {
            throw new IllegalStateException("A CodePush instance has not been created yet.");
        }
        return "assets://index.android.bundle";
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty: JS finds no CodePush native module, which the library would register.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
