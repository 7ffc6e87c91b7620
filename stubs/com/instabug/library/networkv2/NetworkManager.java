// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): sends a request to the service at the base
// URL of SettingsManager, with the application token, on the calling thread.
package com.instabug.library.networkv2;

import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.settings.SettingsManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkManager {

    /** The type and retry count of the SDK's own requests are not used here. */
    public void doRequest(String type, int retries, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks) {
        try {
            SettingsManager settings = SettingsManager.getInstance();
            HttpURLConnection connection = (HttpURLConnection) new URL(settings.getBaseUrl() + request.getEndpoint()).openConnection();
            connection.setRequestMethod(request.getMethod());
            if (settings.getAppToken() != null) connection.setRequestProperty("application_token", settings.getAppToken());
            for (RequestParameter<String> header : request.getHeaders()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) headers.put(entry.getKey(), entry.getValue().get(0));
            }
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            callbacks.onSucceeded(new RequestResponse(code, stream == null ? null : read(stream), headers));
        } catch (IOException | RuntimeException e) {
            callbacks.onFailed(e);
        }
    }

    private static String read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
