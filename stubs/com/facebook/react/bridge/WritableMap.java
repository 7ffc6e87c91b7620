// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: a map passed between JS and native code.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putMap(String key, ReadableMap value);
}
