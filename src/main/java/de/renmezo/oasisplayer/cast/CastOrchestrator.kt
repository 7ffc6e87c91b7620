/*
 * Decides whether content plays locally or on a cast receiver, and switches between the two as the
 * receiver's state changes. load() picks one resource from LoadOptions and resets the state to
 * Idle. It then chooses preparing, casting, no-replace or local playback from a single snapshot of
 * the cast state. The listener registered in init reacts to each cast update according to the
 * current State, usually by calling load() again with new or saved options. During local playback,
 * uiInterface records the position and item so they can be handed to the receiver once it is
 * ready.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.isVasContentResource
import de.renmezo.oasisplayer.player_api.isVod
import de.renmezo.oasisplayer.utils.Lumber

class CastOrchestrator(private val oasisCast: OasisCast) {
    /**
     * Called with each new State; the setter below skips the call when the new value equals the
     * old one, and data-class states compare by their fields.
     */
    var listener: ((State) -> Unit)? = null

    private var state: State = State.Idle
        set(value) {
            if (field != value) {
                field = value
                listener?.invoke(value)
            }
        }

    /**
     * Last position and item reported through uiInterface during local playback, used to resume on
     * the receiver from the same point.
     */
    private var localPosition: Double? = null
    private var localNowPlaying: ContentResource? = null
    /**
     * Cast state from the previous listener call, used to see what the receiver was playing before
     * it went idle.
     */
    private var previousCastState: OasisCastState? = null
    /**
     * Options of the most recent load(), reused when a deferred or retried load runs.
     */
    private var currentLoadOptions = LoadOptions()
    /**
     * Read anew from oasisCast on each access, not cached.
     */
    private val castState get() = oasisCast.currentState

    data class LoadOptions(
        val resources: List<ContentResource> = listOf(),
        val playlistIndex: Int = 0,
        val castForceReplace: Boolean = false
    )

    sealed class State {
        object Idle : State()
        object ChromecastIsPreparingForPlayback : State()
        data class Playback(val loadOptions: LoadOptions, val isHandoverFromChromecast: Boolean = false) : State()
        object Casting : State()
        data class CastNoForceReplace(val loadOptions: LoadOptions) : State()
        data class CastReplay(val loadOptions: LoadOptions, val duration: Double) : State()
        data class CastError(val error: OasisError) : State()
    }

    /**
     * Runs on each cast state update; previousCastState is replaced before the branch runs, so
     * previousState holds the update before this one.
     */
    private val castStateListener = fun(castState: OasisCastState) {
        val previousState = previousCastState
        previousCastState = castState

        val nowPlaying = castState.nowPlaying

        when (val state = state) {
            is State.Idle -> {
            }

            is State.ChromecastIsPreparingForPlayback -> {
                if (!castState.isPreparingForPlayback()) {
                    load(currentLoadOptions)
                }
            }

            is State.Playback -> {
                val resource = localNowPlaying

                // Fires only once the receiver is ready; load() then casts just the local item at
                // the local position, with the playlist reduced to index 0.
                if (castState.isReadyForPlayback && resource != null && resource.isVasContentResource()) {
                    // hand the local playback position over to the cast receiver
                    val optionsWithCastResource = currentLoadOptions.copy(
                        resources = listOf(
                            resource.copy(
                                position = localPosition
                            )
                        ),
                        playlistIndex = 0
                    )
                    load(optionsWithCastResource)
                }
            }

            is State.Casting -> {
                val error = castState.error

                if (castState.isSessionEnding && nowPlaying != null) {
                    // cast session is ending, so continue with what the receiver was playing
                    val options = LoadOptions(resources = listOf(nowPlaying.toResumableContentResource()))
                    load(options)
                } else if (previousState?.nowPlaying?.contentResource?.isVod() == true && castState.playbackState == OasisCastPlaybackState.Idle && castState.idleReason == OasisCastIdleReason.Finished) {
                    // the receiver went idle because the VOD finished, so offer a replay
                    val options = LoadOptions(
                        resources = listOf(previousState.nowPlaying!!.contentResource),
                        playlistIndex = 0,
                        castForceReplace = false
                    )
                    // The replayed item and its duration come from previousState, which the
                    // condition above checked to hold a VOD item.
                    this@CastOrchestrator.state = State.CastReplay(
                        loadOptions = options,
                        duration = previousState.nowPlaying!!.duration
                    )
                } else if (error != null) {
                    this@CastOrchestrator.state = State.CastError(error)
                }
            }

            is State.CastNoForceReplace -> {
                if (castState.isSessionEnding) {
                    load(currentLoadOptions)
                }
            }

            is State.CastReplay -> {
                // The replay offer stays while the receiver is connected and idle; any other state
                // reloads the saved options, and because the state is still CastReplay, a fallback
                // to local playback is flagged as a handover.
                val isSessionReadyForPlayback = castState.connectionState == OasisCastConnectionState.Connected &&
                        castState.playbackState == OasisCastPlaybackState.Idle

                if (!isSessionReadyForPlayback) {
                    load(state.loadOptions)
                }
            }

            is State.CastError -> {
                if (castState.error == null) {
                    // retry playback on cast receiver
                    load(currentLoadOptions.copy(castForceReplace = false))
                }
            }
        }
    }

    val uiInterface: UiInterface = object : UiInterface {
        override fun isVisible(): Boolean = false
        override var actions: UiActions = EmptyUiActions()

        override fun setState(state: UiState) {
            // Local UI updates are only accepted during local playback; any other state throws.
            if (this@CastOrchestrator.state !is State.Playback) throw IllegalStateException("BUG: Received local UI state update but was not in local playback state")
            localPosition = state.position
            localNowPlaying = state.nowPlaying
        }

        override fun requestVisibility(shouldShow: Boolean) {
        }
    }

    init {
        oasisCast.addListener(castStateListener)
    }

    fun load(loadOptions: LoadOptions = LoadOptions()) {
        // Captured before the reset to Idle below, which would otherwise erase it.
        val isHandoverFromChromecast = state.let { state ->
            state is State.Casting || state is State.CastReplay
        }
        // Every load passes through Idle, so the listener sees Idle before the final state unless
        // the state was already Idle.
        state = State.Idle
        currentLoadOptions = loadOptions

        val (resources, playlistIndex, castForceReplace) = loadOptions

        // With no resources the state simply stays Idle.
        if (resources.isEmpty()) return

        // Clamps the index into range: with three resources, 5 becomes 2 and -1 becomes 0.
        val effectiveIndex = playlistIndex.coerceAtLeast(0).coerceAtMost(resources.lastIndex)
        val resource = resources[effectiveIndex]
        // One snapshot, so every check below sees the same cast state.
        val castState = castState

        when {
            castState.isPreparingForPlayback() -> {
                // OasisCast is currently preparing for playback
                // move to ChromecastIsPreparingForPlayback which will
                // trigger load() as soon as the preparation has finished
                state = State.ChromecastIsPreparingForPlayback
                return
            }

            castState.isReadyForPlayback -> {
                if (!resource.isVasContentResource()){
                    // Returning here leaves the state at the Idle set above.
                    Lumber.e("Cast receiver currently only supports VAS content resources.")
                    return
                }
                val castSessionNowPlaying = castState.nowPlaying

                // A receiver that is idle or has nothing loaded falls through and gets the new
                // resource.
                if (castState.playbackState != OasisCastPlaybackState.Idle && castSessionNowPlaying != null) {
                    when {
                        castSessionNowPlaying.isPlaying(resource) -> {
                            // we're already casting this content
                            state = State.Casting
                            return
                        }
                        // The options are kept in the state so that the end of the session can
                        // reload them locally.
                        castSessionNowPlaying.isPlaying(resource).not() && castForceReplace.not() -> {
                            // we're casting something else and we're not allowed to force replace resource
                            state = State.CastNoForceReplace(loadOptions = loadOptions)
                            return
                        }
                        else -> {
                        }
                    }
                }

                state = State.Casting
                oasisCast.cast(resource)
            }

            else -> {
                // nothing to do for us; we're not casting right now and just start local playback
                state = State.Playback(loadOptions = loadOptions, isHandoverFromChromecast = isHandoverFromChromecast)
            }
        }
    }

    fun destroy() {
        // Must be called when done, since init registered the listener on oasisCast.
        oasisCast.removeListener(castStateListener)
    }

    private val OasisCastState.isSessionEnding: Boolean
        get() = sessionState == OasisCastSessionState.Ending

    // connected or connecting, but the receiver has no media info yet
    private fun OasisCastState.isPreparingForPlayback(): Boolean =
        (connectionState == OasisCastConnectionState.Connected ||
                connectionState == OasisCastConnectionState.Connecting) &&
                mediaInfo == OasisCastMediaInfo.NotAvailable

    /**
     * Matches on id alone, so the same item at a different position counts as already playing.
     */
    private fun OasisCastMediaInfo.Playback.isPlaying(resource: ContentResource): Boolean =
        contentResource.id == resource.id
}
