// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): an answer of the service.
package com.instabug.library.networkv2;

import java.util.Map;

public class RequestResponse {

    private final int responseCode;
    private final Object responseBody;
    private final Map<String, String> headers;

    RequestResponse(int responseCode, Object responseBody, Map<String, String> headers) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        this.headers = headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "Response code: " + responseCode + ", headers: " + headers;
    }
}
