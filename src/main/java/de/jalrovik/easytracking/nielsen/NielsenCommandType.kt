/*
 * Command type strings that NielsenTracker matches; playHead maps to "setPlayheadPosition".
 */
package de.jalrovik.easytracking.nielsen

object NielsenCommandType {
    const val play = "play"
    const val stop = "stop"
    const val end = "end"
    const val playHead = "setPlayheadPosition"
    const val loadMetaData = "loadMetaData"
}
