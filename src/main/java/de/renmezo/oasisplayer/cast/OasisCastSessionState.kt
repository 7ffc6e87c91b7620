package de.renmezo.oasisplayer.cast

/**
 * The SessionState represents chromecast specific events of a castSession that are somehow exclusive to the connectionState changes
 * in the sense that SessionState events can not be mapped to a connectionState.
 */
enum class OasisCastSessionState {
    /**
     * Lifecycle stages of a cast session, from none through start or resume to end.
     */
    NoSession,
    Starting,
    Started,
    Resumed,
    Ending,
    Ended
}
