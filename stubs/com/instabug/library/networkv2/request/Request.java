// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): a request to the service: endpoint, method, headers.
package com.instabug.library.networkv2.request;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface Callbacks<T, K> {
        void onSucceeded(T response);

        void onFailed(K error);
    }

    private final String endpoint;
    private final String method;
    private final List<RequestParameter<String>> headers;

    private Request(Builder builder) {
        endpoint = builder.endpoint;
        method = builder.method;
        headers = builder.headers;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getMethod() {
        return method;
    }

    public List<RequestParameter<String>> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String endpoint;
        private String method = "GET";
        private final List<RequestParameter<String>> headers = new ArrayList<>();

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(RequestParameter<String> header) {
            headers.add(header);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
