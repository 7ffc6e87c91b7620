/*
 * Lets a cast orchestrator decide whether content plays through the local core client or on a cast
 * device. The orchestrator's listener records each state, destroys the previous UI adapter, then
 * starts or stops local playback, swaps the client for a cast client, or builds a state-specific
 * UI adapter. prepareCoreClient reads the recorded Playback state to copy content and playlist
 * index into playerState before the base preparation. Content and playlist-index changes are
 * forwarded to the orchestrator as a load unless playback is local.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.player_api.OasisPlayerClient

class OasisPlayerWithChromecast(environment: OasisEnvironment) : OasisPlayer(environment) {
    // OasisCast is a shared instance
    private val oasisCast = OasisCast.getInstance()
    private val castOrchestrator = CastOrchestrator(oasisCast)
    // Track current cast state to distinguish between different playback modes
    private var currentCastOrchestratorState: CastOrchestrator.State = CastOrchestrator.State.Idle
    private var uiAdapter: UiAdapter? = null

    init {
        // The state is stored before anything else so later reads see it, including
        // prepareCoreClient. The old adapter is cleared first, so at most one adapter is alive;
        // Idle, preparing and Playback leave it null.
        castOrchestrator.listener = { orchestratorState ->
            currentCastOrchestratorState = orchestratorState
            uiAdapter?.destroy()
            uiAdapter = null

            when (orchestratorState) {
                CastOrchestrator.State.Idle -> {
                    stopLocalPlayback()
                }

                is CastOrchestrator.State.ChromecastIsPreparingForPlayback -> {
                    // Only the UI readiness flag changes here; no local client is created or
                    // destroyed in this state.
                    ui.setState(
                        UiStateData(
                            isReadyForPlayback = false
                        )
                    )
                }
                // Playback happens on the local player
                is CastOrchestrator.State.Playback -> {
                    startLocalPlayback()
                }

                CastOrchestrator.State.Casting -> {
                    // The local client and its UI are torn down before client is replaced, so
                    // commands go to OasisCastPlayerClient from then on.
                    stopLocalPlayback()
                    client = OasisCastPlayerClient(oasisCast)
                    uiAdapter = CastingUiAdapter(
                        context = environment.context,
                        cast = oasisCast,
                        uiInterface = ui,
                        fullscreenCoordinator = fullscreenCoordinator
                    )
                }

                is CastOrchestrator.State.CastNoForceReplace -> {
                    uiAdapter = CastNoForceReplaceUiAdapter(
                        context = environment.context,
                        cast = oasisCast,
                        orchestrator = castOrchestrator,
                        state = orchestratorState,
                        uiInterface = ui,
                        fullscreenCoordinator = fullscreenCoordinator
                    )
                }

                is CastOrchestrator.State.CastReplay -> {
                    uiAdapter = CastReplayUiAdapter(
                        context = environment.context,
                        cast = oasisCast,
                        orchestrator = castOrchestrator,
                        state = orchestratorState,
                        uiInterface = ui,
                        fullscreenCoordinator = fullscreenCoordinator
                    )
                }

                is CastOrchestrator.State.CastError -> {
                    uiAdapter = CastErrorUiAdapter(
                        state = orchestratorState,
                        uiInterface = ui,
                        fullscreenCoordinator = fullscreenCoordinator
                    )
                }
            }
        }
    }

    private fun startLocalPlayback() {
        createOasisCoreClient()
    }

    private fun stopLocalPlayback() {
        // The UI interface is removed before the core client is destroyed. prepareCoreClient adds
        // it back on the next local start, so adds and removes stay paired.
        removeUi(castOrchestrator.uiInterface)
        destroyOasisCoreClient()
    }

    /**
     * Applies the content and playlist index handed over by the cast orchestrator's playback state
     * to the local player state before the core client is prepared.
     */
    override suspend fun prepareCoreClient(client: OasisPlayerClient) {
        val orchestratorState = currentCastOrchestratorState
        if (orchestratorState is CastOrchestrator.State.Playback) {
            // Handover from the cast device leaves playback paused instead of autoplaying.
            if (orchestratorState.isHandoverFromChromecast) {
                playerState.playWhenReady = false
            }

            // The orchestrator's load options override whatever content and index playerState held
            // before.
            playerState.contentResources = orchestratorState.loadOptions.resources
            playerState.playlistIndex = orchestratorState.loadOptions.playlistIndex
        }

        // This runs in every state, not only Playback.
        addUi(castOrchestrator.uiInterface)

        // Call super to continue with normal initialization
        super.prepareCoreClient(client)
    }

    override fun setPlaylistIndex(index: Int) {
        super.setPlaylistIndex(index)
        // super runs first so playerState already holds the new index when the forwarding check
        // reads it.
        callCastOrchestratorIfReady()
    }

    public override fun addContent(contentResources: List<ContentResource>) {
        super.addContent(contentResources)
        callCastOrchestratorIfReady()
    }

    private fun callCastOrchestratorIfReady() {
        // Don't reload while playing locally
        val currentState = currentCastOrchestratorState
        when {
            // Only local Playback is excluded. Idle, Casting, preparing, replay and error states
            // all forward the load.
            currentState is CastOrchestrator.State.Playback -> return
        }

        // Only proceed if player state has both content and playlist index
        if (playerState.contentResources.isEmpty()) return
        // This needs both values. For example, adding content with no index yet returns here, and
        // the later setPlaylistIndex call sends the load.
        val index = playerState.playlistIndex ?: return

        castOrchestrator.load(
            CastOrchestrator.LoadOptions(
                resources = playerState.contentResources,
                playlistIndex = index
            )
        )
    }

    override suspend fun onDestroy(abortReason: String?) {
        // The adapter goes first, then the orchestrator, and the base teardown runs last.
        uiAdapter?.destroy()
        castOrchestrator.destroy()
        super.onDestroy(abortReason)
    }

    override fun afterInit() {
        // Local playback is started from the cast orchestrator listener
    }
}
