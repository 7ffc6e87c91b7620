// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: the promise handed to a native method holds what it was resolved or rejected with.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A class here, unlike React Native, where Promise is an interface.
 */
public class Promise {

    private final CountDownLatch settled = new CountDownLatch(1);
    private volatile Object value;
    private volatile Throwable error;

    public void resolve(Object value) {
        this.value = value;
        settled.countDown();
    }

    public void reject(Throwable throwable) {
        this.error = throwable;
        settled.countDown();
    }

    /** The value it was resolved with, once it is (waiting up to the given seconds). */
    public Object getValue(long seconds) throws InterruptedException {
        if (!settled.await(seconds, TimeUnit.SECONDS)) throw new IllegalStateException("Promise not resolved");
        return value;
    }

    /** What it was rejected with, once it is settled (waiting up to the given seconds); null when resolved. */
    public Throwable getError(long seconds) throws InterruptedException {
        getValue(seconds);
        return error;
    }
}
