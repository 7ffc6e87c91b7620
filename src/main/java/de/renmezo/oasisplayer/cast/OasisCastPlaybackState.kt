/*
 * Receiver player states, with Unknown for any unmapped value.
 */
package de.renmezo.oasisplayer.cast

enum class OasisCastPlaybackState {
    Unknown,
    Idle,
    Playing,
    Paused,
    Buffering,
    Loading
}
