// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: the instance builds the native modules of the host's packages into a
// React context, as React Native does at start; no JS bundle is run.
package com.facebook.react;

import android.app.Application;
import android.util.Log;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import java.util.List;

public class ReactInstanceManager {

    private static final String TAG = "ReactInstanceManager";

    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundleFile;
    private final String jsMainModuleName;
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile, String jsMainModuleName) {
        this.application = application;
        this.packages = packages;
        this.jsBundleFile = jsBundleFile;
        this.jsMainModuleName = jsMainModuleName;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    /** Makes the React context with every package's native modules, each initialized. */
    public void createReactContextInBackground() {
        // Builds the context at once on the calling thread, unlike React Native, which does it in
        // the background.
        if (currentReactContext != null) return;
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            context.getNativeModules().addAll(reactPackage.createNativeModules(context));
        }
        for (NativeModule module : context.getNativeModules()) {
            module.initialize();
        }
        Log.i(TAG, "React context with " + context.getNativeModules().size() + " native modules, bundle "
                + jsBundleFile + ", main module " + jsMainModuleName);
        currentReactContext = context;
    }

    void destroy() {
        if (currentReactContext == null) return;
        for (NativeModule module : currentReactContext.getNativeModules()) {
            module.onCatalystInstanceDestroy();
        }
        currentReactContext = null;
    }
}
