/*
 * Supplies an OasisCoreClient on demand and tears it down through destroy.
 */
package de.renmezo.oasisplayer.player_api.environemnt

import de.renmezo.oasisplayer.oasiscore.OasisCoreClient

interface OasisCoreClientProvider {
    suspend fun get(): OasisCoreClient
    suspend fun destroy()
}
