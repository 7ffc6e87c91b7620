/*
 * Wraps createJsApi, logging any failure with its message before rethrowing it to the caller.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisplayer.utils.Lumber

@Throws(Throwable::class)
internal suspend fun OasisCoreClient.createJsApiOrLog(): OasisCoreJsApi{
    try {
        return createJsApi()
    }
    catch(e: Throwable){
        Lumber.e("Could not create JS API: $e")
        throw e
    }
}
