/*
 * Passes the value unchanged to seekTo on the JS core.
 */
package de.renmezo.oasisplayer.oasiscore

internal fun OasisCoreJsApi.seekToTimestamp(secondsOrTimestamp: Double){
    seekTo(secondsOrTimestamp)
}
