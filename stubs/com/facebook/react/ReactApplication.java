// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: the application that holds the React Native host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
