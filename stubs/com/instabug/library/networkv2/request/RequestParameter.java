// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): a named request value.
package com.instabug.library.networkv2.request;

public class RequestParameter<V> {

    private final String key;
    private final V value;

    public RequestParameter(String key, V value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
