package de.renmezo.oasisplayer.tracking.coral

/**
 * A receiver of the player's tracking events; eventName is a TrackingEventName label.
 */
interface TrackerInterface {
    /**
     * payloadJson is the event's payload as one JSON string.
     */
    fun track(eventName: String, payloadJson: String)
}
