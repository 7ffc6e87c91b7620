// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): the SDK's settings, kept on the device: the
// application token, the service's base URL (a setting that runs and tests point at a local
// server) and the features cache.
package com.instabug.library.settings;

import android.content.Context;
import android.content.SharedPreferences;
import com.instabug.library.model.FeaturesCache;

public class SettingsManager {

    private static final String DEFAULT_BASE_URL = "https://api.instabug.com/api/sdk/v3";
    private static SettingsManager instance;
    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = context.getSharedPreferences("instabug", Context.MODE_PRIVATE);
    }

    /** Called when the SDK is built (see RNInstabugReactnativePackage.Builder). */
    public static synchronized void init(Context context) {
        instance = new SettingsManager(context.getApplicationContext());
    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) throw new IllegalStateException("Instabug is not built yet");
        return instance;
    }

    public String getAppToken() {
        return preferences.getString("app_token", null);
    }

    public void setAppToken(String token) {
        preferences.edit().putString("app_token", token).apply();
    }

    public String getBaseUrl() {
        return preferences.getString("base_url", DEFAULT_BASE_URL);
    }

    public void setBaseUrl(String baseUrl) {
        preferences.edit().putString("base_url", baseUrl).apply();
    }

    public FeaturesCache getFeaturesCache() {
        if (!preferences.contains("features_ttl")) return null;
        return new FeaturesCache(preferences.getLong("features_ttl", 0),
                preferences.getString("features_sdk_version", null), preferences.getString("features_etag", null));
    }

    public void setFeaturesCache(FeaturesCache cache) {
        preferences.edit()
                .putLong("features_ttl", cache.getTtl())
                .putString("features_sdk_version", cache.getSdkVersion())
                .putString("features_etag", cache.getEtag())
                .apply();
    }
}
