/*
 * Callbacks for the start of a seek and its chosen progress position.
 */
package de.renmezo.oasisplayer.oasisui

interface SeekBarCallback {
    fun seekStart()
    fun seekToPosition(progressPosition: Int)
}
