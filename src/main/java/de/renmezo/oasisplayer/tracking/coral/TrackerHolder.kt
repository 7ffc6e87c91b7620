package de.renmezo.oasisplayer.tracking.coral

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands each tracking event of the JS core to every tracker it holds.
 */
class TrackerHolder : OasisCoreTrackingProvider {

    /**
     * A copy-on-write set lets trackers be added or removed while an event is being handed out;
     * adding one twice keeps it once.
     */
    private val trackers = CopyOnWriteArraySet<TrackerInterface>()

    fun addTracker(tracker: TrackerInterface) {
        trackers.add(tracker)
    }

    fun removeTracker(tracker: TrackerInterface) {
        trackers.remove(tracker)
    }

    override fun track(eventName: String, payload: JsonObjectWrapper) {
        // Every tracker gets the same payload as a JSON string.
        trackers.forEach { it.track(eventName, payload.jsonString) }
    }
}
