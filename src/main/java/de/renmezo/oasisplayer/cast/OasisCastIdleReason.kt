package de.renmezo.oasisplayer.cast

/**
 * Idle reason reported alongside the playback state; each constant maps a receiver idle cause,
 * with None as the fallback.
 */
enum class OasisCastIdleReason {
    /**
     * A reason some of the following does not apply or is not provided by the chromecast sdk.
     */
    None,
    /**
     * A media item has finished playing to the end.
     */
    Finished,
    /**
     * Playback has been stopped using [Player.stop] or by the media receiver.
     */
    Canceled,
    /**
     * Playback is dismissed because a new playback request is made ([Player.prepare] or [Player.setMediaItem]).
     */
    Interrupted,
    /**
     * Unsupported media item or an unexpected error from the media receiver or server.
     */
    Error
}
