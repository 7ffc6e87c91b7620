// Stand-in for instabug-reactnative's package (an npm library for Instabug SDK 10.x, which no
// registry serves): building it starts the Instabug stand-in with the application token and fetches
// the features, as the SDK does when it starts; there is no bug-reporting UI, so the invocation and
// look settings are only kept.
package com.instabug.reactlibrary;

import android.app.Application;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.instabug.library.FeaturesService;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;
import java.util.Collections;
import java.util.List;

public class RNInstabugReactnativePackage implements ReactPackage {

    private RNInstabugReactnativePackage() {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // This stub registers no native modules, so JavaScript finds no Instabug module here; the
        // library's package gives its Instabug native modules.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public static class Builder {
        private final String token;
        private final Application application;
        private String[] invocationEvents;
        private String primaryColor;
        private String floatingEdge;
        private int floatingButtonOffsetFromTop;

        public Builder(String token, Application application) {
            this.token = token;
            this.application = application;
        }

        public Builder setInvocationEvent(String... invocationEvents) {
            this.invocationEvents = invocationEvents;
            return this;
        }

        public Builder setPrimaryColor(String primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        public Builder setFloatingEdge(String floatingEdge) {
            this.floatingEdge = floatingEdge;
            return this;
        }

        public Builder setFloatingButtonOffsetFromTop(int offset) {
            this.floatingButtonOffsetFromTop = offset;
            return this;
        }

        public RNInstabugReactnativePackage build() {
            SettingsManager.init(application);
            SettingsManager.getInstance().setAppToken(token);
            FeaturesService.getInstance().fetchFeatures(new Request.Callbacks<String, Throwable>() {
                @Override
                public void onSucceeded(String features) {
                    InstabugSDKLogger.d("Instabug", "Features: " + features);
                }

                @Override
                public void onFailed(Throwable error) {
                    InstabugSDKLogger.e("Instabug", "Features could not be fetched: " + error.getMessage());
                }
            });
            return new RNInstabugReactnativePackage();
        }
    }
}
