/*
 * Hands a fixed list of content resource objects to the JS API as an array, logging a checkpoint
 * first. Any failure other than cancellation becomes a logged playback-source error and is not
 * rethrown.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorMessage
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.utils.LogUtil
import de.renmezo.oasisplayer.utils.Lumber
import kotlinx.coroutines.CancellationException

internal class OasisCoreClientAddContentJson(private val contentResources: List<JsonObjectWrapper>) {

    suspend operator fun invoke(api: OasisCoreJsApi) {
        try {
            LogUtil.checkpoint("adding content video")
            api.addContent(contentResources.toTypedArray())
        } catch (e: Throwable) {
            // Cancellation is passed on; any other failure is only logged.
            if (e is CancellationException) throw e
            // The caller sees no exception here, so a failed add leaves playback without this
            // content and only this log entry records it.
            Lumber.e(OasisError(
                    OasisErrorType.PLAYBACK_SOURCE_INVALID,
                    OasisErrorMessage.SourceFetcherCannotParseError("Cannot set content via OasisCore!"),
                    e)
            )
        }
    }
}
