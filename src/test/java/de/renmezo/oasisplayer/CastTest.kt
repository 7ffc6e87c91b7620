/*
 * Tests the cast layer against `OasisCast.test()`, whose receiver the test moves through states by
 * hand (ready, idle, session ending) and whose `currentState` it reads or overwrites.
 * `CastOrchestrator` turns receiver changes and load requests into a sequence of `State` values.
 * The tests record these states through its listener and check the latest one after each step.
 * `OasisCastPlayerClient`, `CastingUiAdapter` and `CastReplayUiAdapter` are driven through the
 * recording UI's `actions`, as a user would drive them. Receiver state persists between steps, so
 * `resetAfterTest` runs after every test.
 */
package de.renmezo.oasisplayer

import de.renmezo.oasisplayer.cast.CastOrchestrator
import de.renmezo.oasisplayer.cast.CastReplayUiAdapter
import de.renmezo.oasisplayer.cast.CastingUiAdapter
import de.renmezo.oasisplayer.cast.ExpandedControlsActivity
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisCastIdleReason
import de.renmezo.oasisplayer.cast.OasisCastPlaybackState
import de.renmezo.oasisplayer.cast.OasisCastPlayerClient
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastTest {

    /**
     * Created per test instance; `tearDown` resets it so no receiver state reaches the next test.
     */
    private val mock = OasisCast.test()
    private val resource = ContentResource(id = "vas1", contentType = "vod", title = "Folge 1")

    private val ui = RecordingUi()
    /**
     * The first two tests declare a local `states` that hides this one. The others read the UI's
     * recorded states through it.
     */
    private val states = ui.states

    @After
    fun tearDown() = OasisCast.resetAfterTest()

    @Test
    fun playbackIsHandedToTheReceiverAndBackWithItsPosition() {
        val orchestrator = CastOrchestrator(mock)
        val states = mutableListOf<CastOrchestrator.State>()
        // Records every state in order, so `last()` is the orchestrator's most recent decision.
        orchestrator.listener = { states += it }

        orchestrator.load(CastOrchestrator.LoadOptions(listOf(resource)))
        // Before any receiver is ready, a load plays locally.
        assertTrue(states.last() is CastOrchestrator.State.Playback)
        // The local position set on the orchestrator's UI interface, 42.0, is what is sent to the
        // receiver when casting begins.
        orchestrator.uiInterface.setState(UiStateData(playlist = listOf(resource), playlistIndex = 0, position = 42.0))

        // When the receiver becomes ready, the orchestrator moves to `Casting` and loads the same
        // resource at position 42.0.
        mock.transitionToReadyForPlayback()
        assertEquals(CastOrchestrator.State.Casting, states.last())
        assertEquals("vas1", mock.currentState.nowPlaying!!.contentResource.id)
        assertEquals(42.0, mock.currentState.nowPlaying!!.contentResource.position)

        mock.updateNowPlaying { it.copy(position = 100.0) }
        // The receiver was at 100.0 when its session ended, so the handover back to local playback
        // carries 100.0, not the 42.0 it started from.
        mock.transitionToSessionEnding()
        val handover = states.last() as CastOrchestrator.State.Playback
        assertTrue(handover.isHandoverFromChromecast)
        assertEquals(100.0, handover.loadOptions.resources.single().position)
    }

    @Test
    fun otherContentOnTheReceiverIsOnlyReplacedWhenAsked() {
        // The receiver is already playing another resource before the orchestrator exists.
        mock.transitionToReadyForPlayback()
        mock.cast(ContentResource(id = "other"))
        val orchestrator = CastOrchestrator(mock)
        val states = mutableListOf<CastOrchestrator.State>()
        orchestrator.listener = { states += it }

        orchestrator.load(CastOrchestrator.LoadOptions(listOf(resource)))
        // Without `castForceReplace`, the load leaves the receiver's content alone and reports
        // `CastNoForceReplace`.
        assertTrue(states.last() is CastOrchestrator.State.CastNoForceReplace)

        orchestrator.load(CastOrchestrator.LoadOptions(listOf(resource), castForceReplace = true))
        assertEquals(CastOrchestrator.State.Casting, states.last())
        assertEquals("vas1", mock.currentState.nowPlaying!!.contentResource.id)
    }

    @Test
    fun castClientAndCastingUiDriveTheReceiver() {
        mock.transitionToReadyForPlayback()
        mock.cast(resource)
        val client = OasisCastPlayerClient(mock)
        // The client sends commands straight to the receiver, and the receiver's playback state
        // shows the result.
        client.pause()
        assertEquals(OasisCastPlaybackState.Paused, mock.currentState.playbackState)

        val fullscreen = FullscreenCoordinator()
        // The adapter is not kept. Building it connects `ui.actions` to the receiver and the
        // fullscreen coordinator to `ui`.
        CastingUiAdapter(RuntimeEnvironment.getApplication(), mock, ui, fullscreen)
        ui.actions.seekTo(30.0)
        assertEquals(30.0, mock.currentState.nowPlaying!!.position, 0.0)
        // A seek from the paused state leaves the receiver playing.
        assertEquals(OasisCastPlaybackState.Playing, mock.currentState.playbackState)

        fullscreen.setFullscreen(true)
        // A fullscreen change reaches the recording UI as a state marked both fullscreen and
        // Chromecast.
        assertTrue(states.last().isFullscreen)
        assertTrue(states.last().isChromecast)
    }

    @Test
    fun expandedControlsCloseWhenTheReceiverStops() {
        mock.transitionToReadyForPlayback()
        mock.cast(resource)
        // `setup()` takes the activity through create, start and resume, so it is live before the
        // receiver stops.
        val activity = Robolectric.buildActivity(ExpandedControlsActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)

        // Going idle with no reason given is enough for the activity to finish.
        mock.transitionToIdle()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFinishedVodOffersReplayAndAnErrorIsRetriedOnceItClears() {
        val orchestrator = CastOrchestrator(mock)
        val orchestratorStates = mutableListOf<CastOrchestrator.State>()
        orchestrator.listener = { orchestratorStates += it }
        mock.transitionToReadyForPlayback()
        orchestrator.load(CastOrchestrator.LoadOptions(listOf(resource)))
        assertEquals(CastOrchestrator.State.Casting, orchestratorStates.last())

        // A VOD that ends with reason `Finished` leads to a `CastReplay` state. The replay adapter
        // needs this state to load the content again.
        mock.transitionToIdle(OasisCastIdleReason.Finished)
        val replay = orchestratorStates.last() as CastOrchestrator.State.CastReplay
        CastReplayUiAdapter(RuntimeEnvironment.getApplication(), mock, orchestrator, replay, ui, FullscreenCoordinator())
        assertTrue(states.last().isChromecast)
        // Play on the replay UI loads the same resource onto the receiver and returns to
        // `Casting`.
        ui.actions.play()
        assertEquals(CastOrchestrator.State.Casting, orchestratorStates.last())
        assertEquals("vas1", mock.currentState.nowPlaying!!.contentResource.id)

        // Assigning `currentState` directly notifies the orchestrator. An error yields
        // `CastError`, and clearing it returns to `Casting`.
        mock.currentState = mock.currentState.copy(error = OasisError(OasisErrorType.UNKNOWN))
        assertTrue(orchestratorStates.last() is CastOrchestrator.State.CastError)
        mock.currentState = mock.currentState.copy(error = null)
        assertEquals(CastOrchestrator.State.Casting, orchestratorStates.last())
    }
}
