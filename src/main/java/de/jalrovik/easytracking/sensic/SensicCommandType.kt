/*
 * Holds the TrackerCommand.type strings that SensicTracker.processTrackerCommand matches; it
 * rejects any other type with throwUnknown.
 */
package de.jalrovik.easytracking.sensic

/**
 * All possible command types for [SensicTracker].
 */
object SensicCommandType {

    const val updatePosition = "updatePosition"
    const val impression = "impression"
    const val playStreamOnDemand = "playStreamOnDemand"
    const val playStreamLive = "playStreamLive"
    const val updateVolume = "updateVolume"
    const val updateScreen = "updateScreen"
    const val stop = "stop"
    const val skip = "skip"

}
