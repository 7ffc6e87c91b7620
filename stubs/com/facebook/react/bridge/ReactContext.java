// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: the React context holds the native modules, and its JS event emitter
// records what is emitted, in order, since no JS runs to receive it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<Object[]> emittedEvents = new CopyOnWriteArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    /** The JS module of that type; here the event emitter, which records each event. */
    public <T> T getJSModule(Class<T> jsInterface) {
        // Other types fail the cast; React Native proxies any JS module.
        RCTDeviceEventEmitter emitter = (eventName, data) -> emittedEvents.add(new Object[]{eventName, data});
        return jsInterface.cast(emitter);
    }

    /** Each event emitted to JS as {eventName, data}. */
    public List<Object[]> getEmittedEvents() {
        return emittedEvents;
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }
}
