// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: a map passed between JS and native code.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
