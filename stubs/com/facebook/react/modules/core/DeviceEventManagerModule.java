// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: the JS event emitter (see ReactContext.getJSModule).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
