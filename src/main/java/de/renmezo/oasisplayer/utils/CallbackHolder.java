/*
 * Keeps a set of callbacks that subclasses iterate to dispatch events.
 */
package de.renmezo.oasisplayer.utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CallbackHolder<T> {
    /**
     * Copy-on-write set: duplicates are ignored, iteration sees a snapshot, and getCallbacks
     * returns this live set itself.
     */
    protected Set<T> callbacks = new CopyOnWriteArraySet<>();

    public void add(final T callback) {
        callbacks.add(callback);
    }

    public void remove(final T callback) {
        callbacks.remove(callback);
    }

    public void clear() { callbacks.clear(); }

    public Set<T> getCallbacks() {
        return this.callbacks;
    }
}
