/*
 * Issues a single mute call on the given JS API.
 */
package de.renmezo.oasisplayer.oasiscore

internal class OasisCoreClientMute {

    suspend operator fun invoke(api: OasisCoreJsApi) {
        api.mute()
    }
}
