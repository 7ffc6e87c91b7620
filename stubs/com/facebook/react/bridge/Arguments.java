// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: makes the plain maps and arrays.
package com.facebook.react.bridge;

import java.util.Map;

public final class Arguments {

    private Arguments() {
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** A map with the entries of the given one; null gives an empty map. */
    public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        if (map != null) nativeMap.putAll(map);
        return nativeMap;
    }
}
