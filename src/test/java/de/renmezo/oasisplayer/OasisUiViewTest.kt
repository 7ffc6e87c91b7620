package de.renmezo.oasisplayer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.jalrovik.easytracking.eventually
import de.renmezo.oasisplayer.oasisui.AdRollMarker
import de.renmezo.oasisplayer.oasisui.AdUiView
import de.renmezo.oasisplayer.oasisui.JumpControlsCallback
import de.renmezo.oasisplayer.oasisui.JumpControlsView
import de.renmezo.oasisplayer.oasisui.LiveUiView
import de.renmezo.oasisplayer.oasisui.OasisUiView
import de.renmezo.oasisplayer.oasisui.RecommendationsUiView
import de.renmezo.oasisplayer.oasisui.SeekBarView
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.VodUiView
import de.renmezo.oasisplayer.oasisui.VttThumbnailFetcher
import de.renmezo.oasisplayer.oasisui.adapters.ActionMenuDialog
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.MarkerSeekBar
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun adMarkersAreDrawnAtTheirPlaceExceptOneAtTheVeryEnd() {
        val seekBarView = SeekBarView(activity)
        val bar = seekBarView.findViewById<MarkerSeekBar>(R.id.seekbar)!!
        seekBarView.setState(UiStateData(isReadyForPlayback = true, position = 0.0, duration = 100.0,
            adRollMarkers = listOf(AdRollMarker("midroll", 50.0, false, false), AdRollMarker("postroll", 100.0, false, false))))
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 1000, 40)
        val drawn = Bitmap.createBitmap(1000, 40, Bitmap.Config.ARGB_8888).also { bar.draw(Canvas(it)) }

        val width = 1000 - bar.paddingLeft - bar.paddingRight
        val markerColor = activity.getColor(R.color.ad_marker)
        assertEquals(markerColor, drawn.getPixel(bar.paddingLeft + width / 2, 20))
        assertTrue((0 until 40).none { drawn.getPixel(bar.paddingLeft + width - 1, it) == markerColor })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aThumbnailIsTheCuesPieceOfTheSpriteInItsBorder() {
        val sprite = Bitmap.createBitmap(320, 90, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).drawColor(Color.RED)
            for (x in 160 until 320) for (y in 0 until 90) setPixel(x, y, Color.BLUE)
        }
        val png = ByteArrayOutputStream().also { sprite.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("WEBVTT\n\n00:00.000 --> 00:05.000\nsprite.png#xywh=0,0,160,90\n\n" +
            "00:05.000 --> 00:10.000\nsprite.png#xywh=160,0,160,90\n"))
        server.enqueue(MockResponse().setBody(Buffer().write(png)))
        server.start()
        val fetcher = VttThumbnailFetcher().apply { url = server.url("/thumbs/t.vtt").toString(); borderSize = 2; borderColor = Color.WHITE }
        var thumbnail: Bitmap? = null
        fetcher.scope.launch { thumbnail = fetcher.getThumbnail(7.0) }
        eventually { thumbnail != null }
        server.shutdown()

        assertEquals("/thumbs/sprite.png", listOf(server.takeRequest(), server.takeRequest())[1].path)
        assertEquals(listOf(164, 94), listOf(thumbnail!!.width, thumbnail!!.height))
        assertEquals(listOf(Color.WHITE, Color.BLUE, Color.BLUE), listOf(thumbnail!!.getPixel(0, 0), thumbnail!!.getPixel(2, 2), thumbnail!!.getPixel(161, 91)))
    }

    @Test
    fun theActionMenuOffersTheSubtitlesAndHandsOnTheChoice() {
        val chosen = mutableListOf<Subtitle?>()
        val subtitles = listOf(Subtitle(language = "de"), Subtitle(label = "English", language = "en"))
        val menu = ActionMenuDialog(activity, object : ActionMenuDialog.MenuListener {
            override fun onSubtitleSelected(subtitleSelected: Subtitle?) { chosen += subtitleSelected }
        }, UiStateData(playlistIndex = 0, subtitleId = "de", playlist = listOf(ContentResource(id = "a", subtitles = subtitles))))
        val list = menu.bottomSheetDialog.findViewById<RecyclerView>(R.id.menuList)!!
        fun titles(): List<String> { idleFor(10); return list.descendants().filterIsInstance<TextView>().map { it.text.toString() } }
        fun click(title: String) = list.descendants().first { (it.findViewById<TextView>(R.id.title))?.text == title && it.parent == list }.performClick()

        assertEquals(listOf("Weitere Optionen", "Share", "Subtitles"), titles())
        click("Subtitles")
        assertEquals(listOf("Subtitles", activity.getString(R.string.subtitles_disable), "de", "English"), titles())
        click("English")
        assertEquals(listOf(subtitles[1]), chosen)
        assertFalse(menu.bottomSheetDialog.isShowing)
    }
}
