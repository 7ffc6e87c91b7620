/*
 * Fetches the app's enabled-features list from the /features endpoint and caches its ttl and tag
 * through SettingsManager. fetchFeatures hands each call to a debouncer, which later runs
 * requestFeatures; that builds a GET request, sends it through NetworkManager and passes the
 * response to handleFeaturesResponse. The tag stored on a 200 response is read back by
 * buildFeaturesRequest and sent as an If-Match header on the next request. Only a 200 response
 * reaches the caller's onSucceeded, while network and JSON errors reach onFailed.
 */
package com.instabug.library;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.model.FeaturesCache;
import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.TaskDebouncer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesService {

    /**
     * Created lazily on the first getInstance call; getInstance is synchronized, so concurrent
     * first calls still create only one instance.
     */
    private static volatile FeaturesService instance;
    private final NetworkManager networkManager = new NetworkManager();
    /**
     * The window is TimeUnit.SECONDS.toMillis(2), which is 2000 ms.
     */
    private final TaskDebouncer debouncer = new TaskDebouncer(TimeUnit.SECONDS.toMillis(2));

    private FeaturesService() {
    }

    public static synchronized FeaturesService getInstance() {
        if (instance == null) {
            instance = new FeaturesService();
        }
        return instance;
    }

    /**
     * The cache is read on every call, so a tag written by a previous 200 response goes out with
     * this request. With no cache or no tag, the request has no If-Match header.
     */
    Request buildFeaturesRequest() throws JSONException {
        Request.Builder featuresRequest = new Request.Builder()
                .endpoint("/features")
                .method("GET");

        FeaturesCache appFeaturesCache = SettingsManager.getInstance().getFeaturesCache();
        if (appFeaturesCache != null && appFeaturesCache.getEtag() != null) {
            String eTag = appFeaturesCache.getEtag();
            if (eTag != null) {
                featuresRequest.addHeader(new RequestParameter<>("If-Match", eTag));
            }
        }
        return featuresRequest.build();
    }

    /**
     * Nothing is sent here. The request runs only when the debouncer runs the Runnable, and the
     * callbacks are captured until then.
     */
    public void fetchFeatures(Request.Callbacks<String, Throwable> callbacks) {
        debouncer.debounce(new Runnable() {
            @Override
            public void run() {
                requestFeatures(callbacks);
            }
        });
    }

    /**
     * With null callbacks nothing is built or sent, so the catch block below is reached only when
     * callbacks is non-null.
     */
    private void requestFeatures(final Request.Callbacks<String, Throwable> callbacks) {
        try {
            if (callbacks != null) {
                InstabugSDKLogger.d("FeaturesService", "Getting enabled features for this application");
                Request request = buildFeaturesRequest();
                networkManager.doRequest("CORE", 1, request, new Request.Callbacks<RequestResponse, Throwable>() {
                    @Override
                    public void onSucceeded(RequestResponse requestResponse) {
                        // A null response ends here without calling either callback.
                        if (requestResponse == null)
                            return;

                        String featuresRequestResult = handleFeaturesResponse(requestResponse);
                        // A null result means the code was not 200, for example 304, so the caller
                        // gets no callback at all.
                        if (featuresRequestResult != null) {
                            InstabugSDKLogger.addVerboseLog("FeaturesService", "getAppFeatures request completed");
                            callbacks.onSucceeded(handleFeaturesResponse(requestResponse));
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // The error is logged and reported before it is forwarded, so the caller's
                        // onFailed runs last.
                        InstabugSDKLogger.e("FeaturesService", "getAppFeatures request got error: " + throwable.getMessage());
                        InstabugCore.reportError(throwable, "Failed to cache features settings due to: " + throwable.getMessage());
                        callbacks.onFailed(throwable);
                    }
                });
            }
        } catch (JSONException e) {
            callbacks.onFailed(e);
        }
    }

    /**
     * Returns the raw body only for code 200 and null for every other code. On 200 it also
     * replaces the stored FeaturesCache.
     */
    private String handleFeaturesResponse(RequestResponse requestResponse) {
        int responseCode = requestResponse.getResponseCode();
        InstabugSDKLogger.d("FeaturesService", "getAppFeatures: " + requestResponse.toString());
        switch (responseCode) {
            case 200:
                String responseBody = (String) requestResponse.getResponseBody();
                try {
                    // The ttl falls back to 0 when the body is null or has no "ttl" key. For
                    // example, a body of {"ttl":3600} stores 3600, and a body of {} stores 0.
                    long ttl = 0;
                    if (responseBody != null) {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        ttl = jsonObject.optLong("ttl", 0);
                    }

                    String eTag = (String) requestResponse.getHeaders().get("If-Match");
                    FeaturesCache cachedSettings = new FeaturesCache(ttl, "10.11.0", eTag);
                    SettingsManager.getInstance().setFeaturesCache(cachedSettings);
                } catch (JSONException e) {
                    InstabugSDKLogger.w("FeaturesService", "Failed to cache features settings due to: " + e.getMessage());
                }
                return responseBody;
            // For 304 the stored cache is kept, and null is returned.
            case 304:
                InstabugSDKLogger.d("FeaturesService", "Features list did not get modified. Moving on...");
                break;
            default:
                InstabugSDKLogger.d("FeaturesService", "Caught unhandled case with code (" + responseCode + ")");
                break;
        }
        return null;
    }
}
