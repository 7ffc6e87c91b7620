/*
 * Sits between the JS core and a native UI that can be attached or replaced at any time. The JS
 * core pushes state through setState and hands over its action objects through setActions and
 * setAdActions. The UI receives one shared Actions, whose calls forward to those JS objects with
 * their arguments wrapped as payloads. State updates and the actions hand-off run on
 * coroutineContext, while Actions reads uiActions and adUiActions on whatever thread the UI calls
 * it from.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.player.Subtitle
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * What the JS core drives the native UI through: its states reach [uiInterface] on [coroutineContext],
 * and its actions come back to the UI as one [UiActions].
 */
class UiInterfaceProviderImpl(
    private val coroutineContext: CoroutineContext,
    internal val client: OasisCoreClient
) : UiInterfaceProvider {

    /**
     * Null until setActions, and until then every UI action except the ad ones does nothing.
     */
    private var uiActions: UiActionsJsInterface? = null
    private var adUiActions: AdUiActionsJsInterface? = null
    /**
     * A single instance is given to every UI that is attached.
     */
    private val actions = Actions()

    var uiInterface: UiInterface? = null
        set(value) {
            field = value
            // A UI attached after setActions gets the actions at once, and one attached before
            // gets them when setActions runs. This setter runs on the caller's thread, not on
            // coroutineContext.
            if (uiActions != null) value?.actions = actions
        }

    override fun setState(state: JsonObjectWrapper) {
        // The state is parsed on the calling thread. The launched block reads uiInterface when it
        // runs, so a UI swapped in meanwhile receives it.
        val uiState = UiState.fromJson(state.jsonString)
        CoroutineScope(coroutineContext).launch { uiInterface?.setState(uiState) }
    }

    override fun setActions(actions: JsValue) {
        uiActions = actions.mapToNative(UiActionsJsInterface::class)
        // The qualified this is needed because the JsValue parameter named actions shadows the
        // field.
        CoroutineScope(coroutineContext).launch { uiInterface?.actions = this@UiInterfaceProviderImpl.actions }
    }

    override fun setAdActions(adActions: JsValue) {
        // The ad actions are never handed to the UI directly; Actions forwards the ad calls to
        // them.
        adUiActions = adActions.mapToNative(AdUiActionsJsInterface::class)
    }

    /** The JS core's actions, with their arguments as payloads. */
    inner class Actions : UiActions {
        override fun play() { uiActions?.play() }
        override fun pause() { uiActions?.pause() }
        override fun replay() { uiActions?.replay() }
        override fun mute() { uiActions?.mute() }
        override fun unmute() { uiActions?.unmute() }
        /**
         * The volume goes out as a payload, for example 50 becomes {"volume": 50}.
         */
        override fun setVolume(volume: Int) { uiActions?.setVolume(JsonObjectWrapper("volume" to volume)) }
        override fun seekTo(position: Double) { uiActions?.seekTo(JsonObjectWrapper("position" to position)) }
        override fun seek(offset: Double) { uiActions?.seek(JsonObjectWrapper("offset" to offset)) }
        override fun seekStart() { uiActions?.seekStart() }
        override fun seekEnd() { uiActions?.seekEnd() }
        override fun selectSubtitle(subtitle: Subtitle?) {
            // Passing null sends both label and language as null.
            uiActions?.selectSubtitle(JsonObjectWrapper("label" to subtitle?.label, "language" to subtitle?.language))
        }
        override fun enterFullscreen() { uiActions?.enterFullscreen() }
        override fun exitFullscreen() { uiActions?.exitFullscreen() }
        override fun playRecommendationIndex(index: Int) { uiActions?.playRecommendationIndex(JsonObjectWrapper("index" to index)) }
        override fun skipToPlaylistIndex(index: Int) { uiActions?.skipToPlaylistIndex(JsonObjectWrapper("index" to index)) }
        override fun adContainerParentResized() { adUiActions?.adContainerParentResized() }
        override fun adSlotResized() { adUiActions?.adSlotResized() }
        override fun adSlotClicked() { adUiActions?.adSlotClicked() }

        /**
         * Being internal, this is reachable from outside only through the top-level
         * forceSkippingAds.
         */
        internal fun forceSkippingAds() = client.forceSkippingAds()
    }
}

/** Skips the running ads, when [actions] are those of the JS core. */
fun forceSkippingAds(actions: UiActions) {
    (actions as? UiInterfaceProviderImpl.Actions)?.forceSkippingAds()
}
