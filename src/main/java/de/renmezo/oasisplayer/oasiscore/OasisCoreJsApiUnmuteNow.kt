/*
 * Calls unmute on the JS core and does nothing else.
 */
package de.renmezo.oasisplayer.oasiscore

internal fun OasisCoreJsApi.unmuteNow(){
    unmute()
}
