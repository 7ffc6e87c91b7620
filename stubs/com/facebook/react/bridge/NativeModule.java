// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: a module that JS calls.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
