package de.renmezo.oasisplayer.utils

/**
 * Marks milestones of the player's life in the log.
 */
object LogUtil {

    /**
     * Logged at info level with a fixed prefix, so the milestones are easy to find.
     */
    fun checkpoint(message: String) = Lumber.i("Checkpoint: $message")
}
