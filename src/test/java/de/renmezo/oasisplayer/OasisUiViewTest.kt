/*
 * Tests the player UI views directly on a Robolectric activity, without a player. Each view is fed
 * `UiStateData` through `setState`, or touch and drag callbacks. Timers are advanced on the paused
 * main looper with `idleFor`, and the tests read the result from the view tree, seek bar values or
 * drawn pixels. Thumbnail tests serve a WebVTT cue file and a two-colour sprite from a
 * `MockWebServer`, so a cue's crop can be checked by pixel colour. The pixel tests run in native
 * graphics mode so that drawing really happens.
 */
package de.renmezo.oasisplayer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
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
import de.renmezo.oasisplayer.oasisui.ThumbnailImageView
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.VodUiView
import de.renmezo.oasisplayer.oasisui.VttThumbnailFetcher
import de.renmezo.oasisplayer.oasisui.adapters.ActionMenuDialog
import de.renmezo.oasisplayer.oasisui.adapters.Recommendation
import de.renmezo.oasisplayer.oasisui.adapters.RecommendationAdapter
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.MarkerSeekBar
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class OasisUiViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Set as the activity's content, so the view is attached to a window as it would be in the
     * app.
     */
    private val view = OasisUiView(activity).also { activity.setContentView(it) }

    /**
     * The names of whichever of the four state-dependent sub-views are in the tree; the tests
     * expect exactly one.
     */
    private fun subViews() = view.descendants().filter { it is VodUiView || it is AdUiView || it is LiveUiView || it is RecommendationsUiView }
        .map { it.javaClass.simpleName }

    /**
     * Advances the main looper's clock, running every posted task that falls due within this time.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A sprite of two 160x90 thumbnails, red and blue. */
    private fun sprite() = Bitmap.createBitmap(320, 90, Bitmap.Config.ARGB_8888).apply {
        Canvas(this).drawColor(Color.RED)
        // Paints the right half blue over the red fill, so x 0–159 is red and x 160–319 is blue.
        for (x in 160 until 320) for (y in 0 until 90) setPixel(x, y, Color.BLUE)
    }

    private fun spritePng() = ByteArrayOutputStream().also { sprite().compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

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
        // While playing, the controls are still shown after 2 s but gone after 4 s, so the hide
        // timeout lies between the two.
        idleFor(2_000)
        assertTrue(view.isVisible())
        idleFor(2_000)
        assertFalse(view.isVisible())

        view.setState(UiStateData(isPaused = true, isStarted = true))
        view.requestVisibility(true)
        // When paused, no hide timer applies, and the controls stay after 5 s.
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
        // All values are in milliseconds: duration 95.5 s gives a max of 95 500, position 25 s
        // gives 25 000. The buffered range 10–40 holds 25, so the buffer mark is at its end, 40
        // 000.
        assertEquals(listOf(95500, 25000, 40000), listOf(bar.max, bar.progress, bar.secondaryProgress))

        // A buffered range that does not hold the position leaves the buffer mark where it was.
        seekBarView.setState(UiStateData(isReadyForPlayback = true, position = 50.0, duration = 95.5, bufferedTimeRanges = listOf(listOf(60.0, 70.0))))
        assertEquals(listOf(50000, 40000), listOf(bar.progress, bar.secondaryProgress))

        seekBarView.setState(UiStateData(isReadyForPlayback = true, isLivestream = true, position = 1.0, duration = 2.0))
        // For live content the timeline is hidden even though times are given, and the next state
        // shows the same for ads.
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
        // Sends only `ACTION_DOWN`, which the view counts as a tap.
        fun tap(id: Int) = controls.findViewById<View>(id)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))

        tap(R.id.jumpForward)
        assertEquals(emptyList<Int>(), jumps)
        tap(R.id.jumpForward)
        tap(R.id.jumpForward)
        tap(R.id.jumpBack)
        tap(R.id.jumpBack)
        // Trace: the first forward tap alone does not jump, the second and third forward taps each
        // jump 15 000 ms, and both back taps are ignored because no looper time passed for the
        // feedback to end.
        assertEquals(listOf(15_000, 15_000), jumps)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun adMarkersAreDrawnAtTheirPlaceExceptOneAtTheVeryEnd() {
        val seekBarView = SeekBarView(activity)
        val bar = seekBarView.findViewById<MarkerSeekBar>(R.id.seekbar)!!
        seekBarView.setState(UiStateData(isReadyForPlayback = true, position = 0.0, duration = 100.0,
            adRollMarkers = listOf(AdRollMarker("midroll", 50.0, false, false), AdRollMarker("postroll", 100.0, false, false))))
        // The bar is measured and laid out at exactly 1000x40 px, so marker positions are computed
        // on a known width before drawing.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 1000, 40)
        val drawn = Bitmap.createBitmap(1000, 40, Bitmap.Config.ARGB_8888).also { bar.draw(Canvas(it)) }

        val width = 1000 - bar.paddingLeft - bar.paddingRight
        val markerColor = activity.getColor(R.color.ad_marker)
        // The midroll at 50 of 100 s is drawn at the middle of the track, inside the padding. No
        // pixel in the track's last column has the marker colour, so the postroll at 100 s is not
        // drawn.
        assertEquals(markerColor, drawn.getPixel(bar.paddingLeft + width / 2, 20))
        assertTrue((0 until 40).none { drawn.getPixel(bar.paddingLeft + width - 1, it) == markerColor })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aThumbnailIsTheCuesPieceOfTheSpriteInItsBorder() {
        val server = MockWebServer()
        // Two cues of 5 s each, 0–5 s and 5–10 s. Each points at one half of `sprite.png`, a path
        // relative to the VTT file.
        server.enqueue(MockResponse().setBody("WEBVTT\n\n00:00.000 --> 00:05.000\nsprite.png#xywh=0,0,160,90\n\n" +
            "00:05.000 --> 00:10.000\nsprite.png#xywh=160,0,160,90\n"))
        server.enqueue(MockResponse().setBody(Buffer().write(spritePng())))
        server.start()
        // The first download of the sprite fails; the next look-up fetches it again.
        var spriteCalls = 0
        val fetcher = VttThumbnailFetcher().apply {
            okHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
                if (chain.request().url().encodedPath().endsWith(".png") && spriteCalls++ == 0) throw IOException("down")
                chain.proceed(chain.request())
            }.build()
            // The 2 px white border is added around the cropped thumbnail.
            url = server.url("/thumbs/t.vtt").toString(); borderSize = 2; borderColor = Color.WHITE
        }
        // Starts out non-null, so the `assertNull` below shows that the first look-up really
        // returned null.
        var first: Bitmap? = sprite()
        var thumbnail: Bitmap? = null
        // Both calls ask for 7.0 s, which falls in the second cue and so in the blue half of the
        // sprite.
        fetcher.scope.launch { first = fetcher.getThumbnail(7.0); thumbnail = fetcher.getThumbnail(7.0) }
        eventually { thumbnail != null }
        server.shutdown()
        assertNull(first)

        // The server saw the VTT file and then a single sprite request, resolved against
        // `/thumbs/`.
        assertEquals("/thumbs/sprite.png", listOf(server.takeRequest(), server.takeRequest())[1].path)
        // 160x90 plus 2 px on each side gives 164x94. Pixel (0,0) is border, while (2,2) and
        // (161,91) are the first and last sprite pixels, both blue.
        assertEquals(listOf(164, 94), listOf(thumbnail!!.width, thumbnail!!.height))
        assertEquals(listOf(Color.WHITE, Color.BLUE, Color.BLUE), listOf(thumbnail!!.getPixel(0, 0), thumbnail!!.getPixel(2, 2), thumbnail!!.getPixel(161, 91)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSecondDragOverTheSamePlaceShowsItsThumbnailAgain() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("WEBVTT\n\n00:00.000 --> 00:05.000\nsprite.png#xywh=0,0,320,90\n"))
        server.enqueue(MockResponse().setBody(Buffer().write(spritePng())))
        server.start()
        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        val seekBarView = SeekBarView(activity).also { parent.addView(it) }
        // The fetcher's URL must be set before the drag so the first drag can load cues.
        seekBarView.thumbnailFetcher.url = server.url("/thumbs/t.vtt").toString()
        val bar = seekBarView.findViewById<SeekBar>(R.id.seekbar)!!
        // Reads the bar's private listener field by reflection, so the test can call its drag
        // callbacks directly.
        val drag = ReflectionHelpers.getField<SeekBar.OnSeekBarChangeListener>(bar, "mOnSeekBarChangeListener")

        repeat(2) {
            drag.onStartTrackingTouch(bar)
            // Progress is in milliseconds, so 2 000 is 2 s, within the only cue.
            drag.onProgressChanged(bar, 2_000, true)
            eventually { parent.descendants().filterIsInstance<ThumbnailImageView>().single().descendants().filterIsInstance<ImageView>().single().drawable != null }
            drag.onStopTrackingTouch(bar)
        }
        server.shutdown()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRecycledRowWithoutAThumbnailStaysEmpty() {
        val release = CountDownLatch(1)
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Every response waits on the latch, so the image for row 0 is still pending while the
            // holder is bound again.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(spritePng())).also { release.await() }
        }
        server.start()
        val adapter = RecommendationAdapter(listOf(Recommendation(0, "A", null, null, null, server.url("/a.png").toString()),
            Recommendation(1, "B", null, null, null, null)), {}, {})
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        val thumbnail = holder.view.findViewById<ImageView>(R.id.thumbnail)!!

        adapter.onBindViewHolder(holder, 0)
        eventually { server.requestCount == 1 }
        // The same holder is bound to row B, which has no thumbnail URL, before row A's image
        // arrives.
        adapter.onBindViewHolder(holder, 1)
        release.countDown()
        // Fifty rounds of 20 ms looper time plus 20 ms real time give the delayed image about a
        // second to appear. The recycled row must stay empty in every round.
        repeat(50) { idleFor(20); Thread.sleep(20); assertNull(thumbnail.drawable) }
        server.shutdown()
    }

    @Test
    fun theActionMenuOffersTheSubtitlesAndHandsOnTheChoice() {
        val chosen = mutableListOf<Subtitle?>()
        val subtitles = listOf(Subtitle(language = "de"), Subtitle(label = "English", language = "en"))
        val menu = ActionMenuDialog(activity, object : ActionMenuDialog.MenuListener {
            override fun onSubtitleSelected(subtitleSelected: Subtitle?) { chosen += subtitleSelected }
        }, UiStateData(playlistIndex = 0, subtitleId = "de", playlist = listOf(ContentResource(id = "a", subtitles = subtitles))))
        val list = menu.bottomSheetDialog.findViewById<RecyclerView>(R.id.menuList)!!
        // Idles the looper so the `RecyclerView` lays out its rows, then reads every `TextView` in
        // it.
        fun titles(): List<String> { idleFor(10); return list.descendants().filterIsInstance<TextView>().map { it.text.toString() } }
        // Only a direct child of the list whose `title` view has the text is clicked.
        fun click(title: String) = list.descendants().first { (it.findViewById<TextView>(R.id.title))?.text == title && it.parent == list }.performClick()

        assertEquals(listOf("Weitere Optionen", "Share", "Subtitles"), titles())
        click("Subtitles")
        // The subtitle page lists a header, the option to turn subtitles off, and then each
        // subtitle's label. The German one has no label, so its language `de` is shown instead.
        assertEquals(listOf("Subtitles", activity.getString(R.string.subtitles_disable), "de", "English"), titles())
        click("English")
        // The listener receives the exact chosen `Subtitle`, and the choice closes the dialog.
        assertEquals(listOf(subtitles[1]), chosen)
        assertFalse(menu.bottomSheetDialog.isShowing)
    }
}
