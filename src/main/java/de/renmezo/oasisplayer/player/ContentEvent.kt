/*
 * Closed set of playback events for content: objects are payload-free singletons, data classes
 * carry values, and @JvmField exposes those values as plain Java fields.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisplayer.error.OasisError
import java.util.Date

sealed class ContentEvent {
    data class Prepared(val autoPlay: Boolean): ContentEvent()
    object StallStarted: ContentEvent()
    object StallEnded: ContentEvent()
    object Playing: ContentEvent()
    object Paused: ContentEvent()
    object Stopped: ContentEvent()
    object Started: ContentEvent()
    object Ended: ContentEvent()
    data class VideoSizeChanged(@JvmField val width: Int, @JvmField val height: Int): ContentEvent()
    data class Seek(@JvmField val positionFrom: Double?, @JvmField val positionTo: Double?, @JvmField val timestampFrom: Date?, @JvmField val timestampTo: Date?): ContentEvent() {
        /**
         * Fills only the position pair and leaves the timestamps null, e.g. Seek(10.0, 42.5) has
         * timestampFrom == null.
         */
        constructor(positionFrom: Double, positionTo: Double) : this(positionFrom, positionTo, null, null)
        /**
         * Fills only the timestamp pair and leaves both positions null.
         */
        constructor(timestampFrom: Date, timestampTo: Date) : this(null, null, timestampFrom, timestampTo)
    }
    data class VolumeChanged(@JvmField val volume: Double, @JvmField val muted: Boolean): ContentEvent()
    /**
     * Every field is nullable, so a consumer must handle any of them being absent.
     */
    data class PositionUpdated(@JvmField val position: Double?, @JvmField val duration: Double?, @JvmField val timestamp: Date?, @JvmField val distanceToLive: Double?): ContentEvent()
    data class Error(@JvmField val error: OasisError): ContentEvent()
}
