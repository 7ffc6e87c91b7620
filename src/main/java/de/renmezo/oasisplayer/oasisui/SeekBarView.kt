/*
 * Shows playback position, duration, buffered range and ad markers on a seek bar, and shows a
 * floating thumbnail preview while the user drags. setState is the entry point: it hides the
 * timeline unless the state is content that is not a livestream, is ready for playback and has a
 * position and duration, and it passes the first thumbnail URL to the fetcher. The seek bar works
 * in milliseconds and the labels in whole seconds. isUserSeeking is set by the drag listener and
 * is shared with setState, so incoming state does not move the thumb or labels while the user
 * drags. A drag start adds a ThumbnailImageView to the parent, each progress change fetches and
 * places a bitmap in a coroutine, and a drag end removes the view and sends the chosen position to
 * seekBarCallback.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.SeekBarViewBinding
import de.renmezo.oasisplayer.utils.Lumber
import de.renmezo.oasisplayer.widget.control.FullscreenButton

import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SeekBarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var seekBarCallback: SeekBarCallback? = null

    /**
     * Coroutines started here run the thumbnail fetches; each new fetch cancels the job before it.
     */
    private val mainScope = MainScope()

    private val binding = SeekBarViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Reused by every formatElapsedTime call, so formatting makes no new builder each time.
     */
    private var mRecycleStringBuilder: StringBuilder = StringBuilder()

    internal var isUserSeeking = false

    /**
     * Markers from the last update, used to skip redrawing markers when the list is equal.
     */
    private var previousAdRollMarkers: List<AdRollMarker>? = null


    internal var shouldPrefetchThumbnails = true

    internal var progress: Int
        get() = binding.seekbar.progress
        set(value) {
            binding.seekbar.progress = value
        }

    private var thumbnailView: ThumbnailImageView? = null
    private var thumbnailBitmap: Bitmap? = null
    private var thumbnailJob: Job? = null

    internal val thumbnailFetcher: ThumbnailFetcher = VttThumbnailFetcher()

    internal val fullscreenButton: FullscreenButton = binding.fullscreenButton

    init {
        // This listener drives the thumbnail preview, the live labels and the seek callback during
        // a drag.
        binding.seekbar.setOnSeekBarChangeListener(OnSeekBarChangeListenerImpl())
        // The larger expansion view passes its clicks to the fullscreen button, so both areas act
        // the same.
        binding.fullscreenButtonClickExpansion.setOnClickListener {
            binding.fullscreenButton.performClick()
        }
    }

    internal fun setState(state: UiState) {
        updateTimeline(state)
        updateThumbnails(state)
    }

    private fun updateTimeline(state: UiState) {
        val isTimelineVisible = state.isContent()
                && !state.isLivestream
                && state.isReadyForPlayback
                && state.position != null
                && state.duration != null

        binding.timelineGroup.visibility = if (isTimelineVisible) View.VISIBLE else View.GONE
        // The values below are read with !!, which is only valid once the check above has passed.
        if (!isTimelineVisible) return

        // While dragging, onProgressChanged writes the labels from the thumb position instead.
        if (!isUserSeeking) {
            setContentPositionAndDurationLabels(
                progressSecs = state.position!!,
                durationSecs = state.duration!!
            )
        }
        setSeekBarValues(
            progressSecs = state.position!!,
            durationSecs = state.duration!!,
            bufferedTimeRanges = state.bufferedTimeRanges,
            markers = state.adRollMarkers
        )
    }

    private fun updateThumbnails(state: UiState) {
        val url = state.nowPlaying?.thumbnails?.firstOrNull()?.url
        // The fetcher's URL is set only when it changes, so an equal state does not set it again.
        if (url == thumbnailFetcher.url) return
        thumbnailFetcher.url = url
    }

    private fun setContentPositionAndDurationLabels(progressSecs: Double, durationSecs: Double) {
        val positionText = formatElapsedTime(progressSecs.roundToInt())
        val durationText = formatElapsedTime(durationSecs.roundToInt())
        binding.videoPositionText.text = positionText
        binding.videoDurationText.text = context.getString(R.string.seekbar_duration_text, durationText)
    }

    private fun setSeekBarValues(
            progressSecs: Double,
            durationSecs: Double,
            bufferedTimeRanges: List<List<Double>>,
            markers: List<AdRollMarker>
    ) {
        val progressMillis = (progressSecs * 1000.0).toLong()
        // Max is in milliseconds. For example, 90.5 s gives 90500, so progress and secondary
        // progress use the same unit.
        binding.seekbar.max = (durationSecs * 1000.0).toLong().toInt()
        binding.seekbar.apply {
            if (!isUserSeeking) {
                // On API 24 and later the two-argument setProgress is used with animate set to
                // false.
                if (Build.VERSION.SDK_INT >= 24) {
                    binding.seekbar.setProgress(progressMillis.toInt(), false)
                } else {
                    progress = progressMillis.toInt()
                }
            }
        }
        // Only the last buffered range is used, and only when the current position lies inside it.
        // For example, range [10.0, 25.0] with position 12 s gives 10000 ≤ 12000 < 25000, so
        // secondary progress becomes 25000. A position outside that range leaves secondary
        // progress unchanged.
        if (bufferedTimeRanges.isNotEmpty()) {
            val currentTimeRange = bufferedTimeRanges.lastOrNull()
            val rangeStart = currentTimeRange?.getOrNull(0)?.let { (it * 1000.0).toLong() }
            val rangeEnd = currentTimeRange?.getOrNull(1)?.let { (it * 1000.0).toLong() }
            if (rangeStart != null && rangeEnd != null) {
                if (rangeStart <= progressMillis && rangeEnd > progressMillis) binding.seekbar.secondaryProgress =
                        rangeEnd.toInt()
            } else {
                Lumber.w("Invalid buffered time range in UI state: $bufferedTimeRanges")
            }
        }

        if (markers != previousAdRollMarkers) {
            // Markers placed at the very end of the content are not shown
            val markersMillis = markers
                    .mapNotNull { marker -> if (marker.position == durationSecs) null else (marker.position * 1000).toInt() }
            if (markersMillis.isEmpty()) {
                binding.seekbar.clearMarkers()
            } else {
                binding.seekbar.setMarkers(markersMillis)
            }
            previousAdRollMarkers = markers
        }
    }

    /**
     * Gives M:SS or H:MM:SS. For example, 3725 gives "1:02:05".
     */
    private fun formatElapsedTime(timeInSec: Int): String =
            DateUtils.formatElapsedTime(mRecycleStringBuilder, timeInSec.toLong())

    private fun updateThumbnail(position: Double) {
        // Cancelling first stops a slower, older fetch from drawing a bitmap for a position the
        // user has left.
        thumbnailJob?.cancel()
        // Does nothing when no preview was created by showThumbnail.
        thumbnailView?.let { thumbnailView ->
            thumbnailJob = mainScope.launch {
                val bitmap = thumbnailFetcher.getThumbnail(position)

                // The same bitmap as last shown in this view means no redraw or repositioning
                // is needed.
                if (bitmap == thumbnailBitmap) {
                    return@launch
                }

                if (bitmap == null) {
                    thumbnailView.clearImage()
                    thumbnailBitmap = null
                } else {
                    val parent = parent as ViewGroup

                    thumbnailView.setImageBitmap(bitmap)
                    thumbnailBitmap = bitmap
                    thumbnailView.setTimestamp(formatElapsedTime(position.roundToInt()))

                    val thumbnailWidth = (resources.getDimension(R.dimen.thumbnail_width_with_padding)).toInt()
                    val seekbarThumbX = binding.seekbar.thumbPosition
                    val minX = 0
                    val maxX = parent.width - thumbnailView.width

                    // Centres the preview on the thumb, clamped to the parent. For example, thumb
                    // at 50 px with width 160 gives -30, which is clamped to 0.
                    val targetX = (seekbarThumbX - (thumbnailWidth / 2)).coerceIn(minX, maxX)
                    // A zero-duration animation moves the view at once, and the null listener
                    // removes any listener set before.
                    thumbnailView.animate()
                            .x(targetX + 0f)
                            .setDuration(0)
                            .setListener(null)
                }
            }
        }
    }

    /**
     * Removes the preview from the parent and drops the reference and its bitmap, so the next drag
     * creates a new one and fills it.
     */
    private fun hideThumbnail() {
        thumbnailJob?.cancel()
        thumbnailView?.let { thumbnailView ->
            (parent as ViewGroup).removeView(thumbnailView)
            this.thumbnailView = null
            thumbnailBitmap = null
        }
    }

    private fun showThumbnail() {
        // A new preview view is made for each drag and dropped again by hideThumbnail.
        thumbnailJob?.cancel()
        val view = ThumbnailImageView(context).apply {
            setCardElevation(resources.getDimension(R.dimen.thumbnail_card_elevation))
            setRadius(resources.getDimension(R.dimen.thumbnail_corner_radius))
        }
        // The layout params match the parent's type, and either way the preview is pinned to the
        // parent's bottom edge.
        val layoutParams = if (parent is ConstraintLayout) {
            LayoutParams(
                    (resources.getDimension(R.dimen.thumbnail_width_with_padding)).toInt(),
                    LayoutParams.WRAP_CONTENT
            ).apply {
                bottomToBottom = LayoutParams.PARENT_ID
            }
        } else {
            FrameLayout.LayoutParams(
                    (resources.getDimension(R.dimen.thumbnail_width_with_padding)).toInt(),
                    LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM
            }
        }
        // A bottom margin equal to this view's height lifts the preview by that height above the
        // parent's bottom edge.
        layoutParams.bottomMargin = height

        (parent as ViewGroup).addView(view, layoutParams)
        thumbnailView = view
    }

    private inner class OnSeekBarChangeListenerImpl : SeekBar.OnSeekBarChangeListener {
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            isUserSeeking = false
            hideThumbnail()
            // The position is sent in milliseconds, matching the seek bar's max.
            seekBarCallback?.seekToPosition(seekBar.progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            isUserSeeking = true
            showThumbnail()
            seekBarCallback?.seekStart()
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress set in code by setSeekBarValues also calls this method, so only drags
            // update the labels and preview.
            if (!isUserSeeking) return
            // Converts milliseconds to seconds for the labels. For example, 61500 gives 61.5,
            // which rounds to 62 and shows as "1:02".
            setContentPositionAndDurationLabels(progress / 1000.0, seekBar.max / 1000.0)
            updateThumbnail(progress / 1000.0)
        }
    }
}
