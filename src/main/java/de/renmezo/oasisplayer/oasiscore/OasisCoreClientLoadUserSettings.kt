/*
 * Asks the JS API to load user settings; nothing is returned.
 */
package de.renmezo.oasisplayer.oasiscore

internal class OasisCoreClientLoadUserSettings {

    suspend operator fun invoke(api: OasisCoreJsApi) {
        api.loadUserSettings()
    }
}
