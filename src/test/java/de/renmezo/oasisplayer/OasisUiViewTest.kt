package de.renmezo.oasisplayer

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import de.renmezo.oasisplayer.oasisui.AdUiView
import de.renmezo.oasisplayer.oasisui.JumpControlsCallback
import de.renmezo.oasisplayer.oasisui.JumpControlsView
import de.renmezo.oasisplayer.oasisui.LiveUiView
import de.renmezo.oasisplayer.oasisui.OasisUiView
import de.renmezo.oasisplayer.oasisui.RecommendationsUiView
import de.renmezo.oasisplayer.oasisui.SeekBarView
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.VodUiView
import de.renmezo.oasisplayer.player_api.ContentResource
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OasisUiViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = OasisUiView(activity).also { activity.setContentView(it) }

    private fun subViews() = view.descendants().filter { it is VodUiView || it is AdUiView || it is LiveUiView || it is RecommendationsUiView }
        .map { it.javaClass.simpleName }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun theStatePicksOneSubView() {
        view.setState(UiStateData(isPlaying = true))
        assertEquals(listOf("VodUiView"), subViews())
        view.setState(UiStateData(isAd = true))
        assertEquals(listOf("AdUiView"), subViews())
        view.setState(UiStateData(isLivestream = true))
        assertEquals(listOf("LiveUiView"), subViews())
        view.setState(UiStateData(playlistEnded = true, recommendations = listOf(ContentResource(id = "r", title = "Next"))))
        assertEquals(listOf("RecommendationsUiView"), subViews())
    }

    @Test
    fun controlsHideAfterTheTimeoutOnlyWhilePlaying() {
        view.setState(UiStateData(isPlaying = true, isStarted = true))
        view.requestVisibility(true)
        idleFor(2_000)
        assertTrue(view.isVisible())
        idleFor(2_000)
        assertFalse(view.isVisible())

        view.setState(UiStateData(isPaused = true, isStarted = true))
        view.requestVisibility(true)
        idleFor(5_000)
        assertTrue(view.isVisible())
    }

    @Test
    fun theSeekBarShowsPositionAndBufferOnlyForContentWithKnownTimes() {
        val seekBarView = SeekBarView(activity)
        val bar = seekBarView.findViewById<SeekBar>(R.id.seekbar)!!
        val timeline = seekBarView.findViewById<View>(R.id.timelineGroup)!!
        seekBarView.setState(UiStateData(isReadyForPlayback = true, position = 25.0, duration = 95.5, bufferedTimeRanges = listOf(listOf(10.0, 40.0))))
        assertEquals(View.VISIBLE, timeline.visibility)
        assertEquals(listOf(95500, 25000, 40000), listOf(bar.max, bar.progress, bar.secondaryProgress))

        // A buffered range that does not hold the position leaves the buffer mark where it was.
        seekBarView.setState(UiStateData(isReadyForPlayback = true, position = 50.0, duration = 95.5, bufferedTimeRanges = listOf(listOf(60.0, 70.0))))
        assertEquals(listOf(50000, 40000), listOf(bar.progress, bar.secondaryProgress))

        seekBarView.setState(UiStateData(isReadyForPlayback = true, isLivestream = true, position = 1.0, duration = 2.0))
        assertEquals(View.GONE, timeline.visibility)
        seekBarView.setState(UiStateData(isReadyForPlayback = true, isAd = true, position = 1.0, duration = 2.0))
        assertEquals(View.GONE, timeline.visibility)
    }

    @Test
    fun aDoubleTapJumpsAndBlocksTheOtherSideUntilTheFeedbackEnds() {
        val jumps = mutableListOf<Int>()
        val controls = JumpControlsView(activity).apply {
            callback = object : JumpControlsCallback {
                override fun showUi() {}
                override fun jumpTo(milliseconds: Int) { jumps += milliseconds }
            }
        }
        fun tap(id: Int) = controls.findViewById<View>(id)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))

        tap(R.id.jumpForward)
        assertEquals(emptyList<Int>(), jumps)
        tap(R.id.jumpForward)
        tap(R.id.jumpForward)
        tap(R.id.jumpBack)
        tap(R.id.jumpBack)
        assertEquals(listOf(15_000, 15_000), jumps)
    }
}
