/*
 * Tears down a client at most once. It releases native views, trackers, the JS side and the video
 * player, then waits up to ten seconds for the core to confirm destruction before releasing the
 * bridge and cancelling the client's scope.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.utils.Lumber
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withTimeout

internal class OasisCoreClientDestroy(
        private val client: OasisCoreClient,
        private val abortReason: String?) {

    suspend operator fun invoke() {
        // The atomic compare-and-set makes a second or concurrent call return at once, so teardown
        // runs at most once per client.
        if (!client.isDestroyed.compareAndSet(false, true)) {
            return
        }
        Lumber.d("OasisCoreClient DESTROY")
        val jsApi = try {
            client.jsApiDeferred.await()
        } catch (t: Throwable) {
            // If the JS API never became available, only the bridge is released; the view,
            // trackers and player are left as they are.
            client.jsBridgeHolder.release()
            return
        }
        client.uiInterface = null
        client.detachPlayerView(true)
        client.videoViewHandler.release()
        client.playerFullscreenCoordinator?.unchain(
            other = client.fullscreenCoordinator
        )
        client.fullscreenCoordinator.removeAllFullscreenListeners()
        client.openMeasurementTracker?.destroy()
        client.playerFeedbackTracker?.let { pft ->
            client.trackerHolder?.removeTracker(tracker = pft)
        }
        jsApi.removeNativeUi()
        jsApi.destroy(JsonObjectWrapper("reason" to abortReason))

        Lumber.d("Releasing player...")
        client.playback.videoPlayer.release()

        client.pendingDestroyDeferred = CompletableDeferred()
        Lumber.d("Waiting for OasisCore DESTROYED event...")
        try {
            // The limit is 10000 ms; if the wait does not finish in that time, the playback object
            // is destroyed directly as a fallback.
            withTimeout(10000) {
                (client.pendingDestroyDeferred?.await())
                Lumber.d("Got OasisCore DESTROYED event!")
            }
        } catch (toe: TimeoutCancellationException) {
            Lumber.d("Did not receive DESTROYED event!")
            client.playback.destroy()
        }
        client.pendingDestroyDeferred = null
        client.jsBridgeHolder.release()
        client.scope.cancel()
}
}
