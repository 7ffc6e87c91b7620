// Stand-in for the Instabug bug-reporting SDK 10.x (no served version has this API): runs a task on a worker thread unless the
// last one it ran started less than the timeout ago (device uptime).
package com.instabug.library.util;

import android.os.SystemClock;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskDebouncer {

    private final long timeoutMillis;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private long lastRun = -1;

    public TaskDebouncer(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized void debounce(Runnable task) {
        long now = SystemClock.elapsedRealtime();
        if (lastRun >= 0 && now - lastRun < timeoutMillis) return;
        lastRun = now;
        executor.execute(task);
    }
}
