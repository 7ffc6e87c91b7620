// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: an array passed between JS and native code.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);
}
