/*
 * Shows recommended content in a horizontal list with a four-second countdown that plays the first
 * item when it runs out. setState rebuilds the adapter only when the recommendation list differs
 * from the cached one, and the adapter passes a progress bar back through setProgressBar, which
 * fills the bar and starts the countdown. One CountDownTimerImpl is created and reused; it holds
 * this view weakly, calls onProgressBarTick every 100 ms and calls onProgressBarFinish at the end.
 * Dragging the list, pressing close or finishing the countdown sets isTimerCancelled, and from
 * then on a newly supplied progress bar no longer restarts the countdown.
 */
package de.renmezo.oasisplayer.oasisui

import android.animation.ObjectAnimator
import android.content.Context
import android.os.CountDownTimer
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.RecommendationViewBinding
import de.renmezo.oasisplayer.oasisui.adapters.Recommendation
import de.renmezo.oasisplayer.oasisui.adapters.RecommendationAdapter
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.thumbnailOrPoster
import java.lang.ref.WeakReference

class RecommendationsUiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BaseView {
    companion object {
        /**
         * Countdown length in milliseconds, also used as the progress bar's max and as attach's
         * default countDownTime.
         */
        private const val TIMER_MILLIS = 4000L
    }

    private val binding: RecommendationViewBinding =
        RecommendationViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Orientation seen at the last layout; it is null until the first onLayout, so the first
     * layout never reassigns the adapter.
     */
    private var cachedOrientation: Int? = null
    private var countDownProgressBar: ProgressBar? = null
    private var recommendationsCountDownTimer: CountDownTimerInterface? = null
    /**
     * Once set it is never cleared in this view, so setProgressBar returns early and shows no bar.
     */
    private var isTimerCancelled = false
    /**
     * Compared with equals in setState, so an equal list skips rebuilding the adapter.
     */
    private var recommendationsCache: List<ContentResource>? = null

    var oasisUiView: OasisUiView? = null

    /**
     * The label lets the early return leave only this lambda, which RecommendationAdapter receives
     * as setTimerProgressBar.
     */
    private val setProgressBar = ProgressBarHolder@{ progressBar: ProgressBar ->
        if (isTimerCancelled) return@ProgressBarHolder

        countDownProgressBar = progressBar.apply {
            // The bar counts in milliseconds, so max matches the 4000 ms countdown and ticks can
            // set progress to millisUntilFinished; it starts full.
            max = TIMER_MILLIS.toInt()
            progress = max
            visibility = View.VISIBLE
        }

        startCountdown()
    }

    init {
        binding.recommendationList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.recommendationList.setHasFixedSize(false)
        binding.recommendationList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only a user drag stops the countdown; the settling and idle states leave it
                // running.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopCountdown()
                }
            }
        })
        binding.closeRecommendations.setOnClickListener {
            stopCountdown()
            TransitionManager.beginDelayedTransition(parent as? ViewGroup)
            oasisUiView?.dismissRecommendations()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val cachedOrientation = this.cachedOrientation
        if (cachedOrientation != null && cachedOrientation != resources.configuration.orientation) {
            // Reassign the adapter so the items are laid out again for the new orientation
            binding.recommendationList.adapter = binding.recommendationList.adapter
        }
        this.cachedOrientation = resources.configuration.orientation
    }

    override fun setState(state: UiState) {
        if (recommendationsCache != state.recommendations) {
            updateRecommendations(state)
        }
    }

    private fun startCountdown() {
        // The timer is built and attached on the first call only; later calls reuse it, and its
        // start returns early while it is already running.
        if (recommendationsCountDownTimer == null) {
            recommendationsCountDownTimer = CountDownTimerImpl()
            recommendationsCountDownTimer?.attach(this)
        }
        recommendationsCountDownTimer?.start()
        binding.timerText.visibility = View.VISIBLE
    }

    private fun stopCountdown() {
        recommendationsCountDownTimer?.cancel()
        countDownProgressBar?.visibility = View.GONE
        binding.timerText.visibility = View.GONE
        isTimerCancelled = true
    }

    private fun updateRecommendations(state: UiState) {
        // The cache is stored even when the list is null; in that case the existing adapter stays
        // in place.
        recommendationsCache = state.recommendations
        state.recommendations?.let { recommendations ->
            val recommendationItems = recommendations.mapIndexed { index, recommendation ->
                Recommendation(
                    index = index,
                    title = recommendation.title,
                    subtitle = recommendation.subtitle,
                    duration = recommendation.duration,
                    ageRestriction = recommendation.ageRestriction,
                    thumbnailUrl = recommendation.thumbnailOrPoster
                )
            }

            binding.recommendationList.adapter = RecommendationAdapter(
                items = recommendationItems,
                setTimerProgressBar = setProgressBar,
                callback = { recommendationItem ->
                    recommendationsCountDownTimer?.cancel()
                    playRecommendation(recommendationItem.index)
                }
            )
        }
    }

    private fun playRecommendation(index: Int) {
        oasisUiView?.actions?.playRecommendationIndex(index)
    }

    private fun onProgressBarTick(millisUntilFinished: Long) {
        countDownProgressBar?.let {
            // Animates from the bar's current value to the remaining milliseconds over 100 ms,
            // which matches the tick interval, so the bar drains smoothly.
            ObjectAnimator.ofInt(
                it,
                "progress",
                it.progress,
                millisUntilFinished.toInt()
            ).apply {
                duration = 100
            }.start()
        }
        // The seconds shown are rounded up: 3950 ms left gives 3950 / 1000 + 1 = 4, and 50 ms left
        // gives 1.
        binding.timerText.text = this.resources.getString(R.string.recommendation_timer, (millisUntilFinished / 1000) + 1)
    }

    private fun onProgressBarFinish() {
        val adapter = binding.recommendationList.adapter as? RecommendationAdapter
        // The first item is played only if the adapter has items; stopCountdown runs in either
        // case.
        if (!adapter?.items.isNullOrEmpty()) {
            (binding.recommendationList.adapter as? RecommendationAdapter)?.items?.let {
                playRecommendation(it[0].index)
            }
            binding.timerText.visibility = View.GONE
        }
        stopCountdown()
    }

    interface CountDownTimerInterface {
        fun attach(
            recommendationsUiView: RecommendationsUiView,
            countDownTime: Long = TIMER_MILLIS,
            countDownInterval: Long = 100
        )

        fun start()
        fun cancel()
    }

    class CountDownTimerImpl : CountDownTimerInterface {
        /**
         * Replacing the view reference cancels any running timer first, through the setter.
         */
        private var recommendationsUiView: WeakReference<RecommendationsUiView>? = null
            set(value) {
                cancel()
                field = value
            }

        var countDownTimer: CountDownTimer? = null
        var isRunning: Boolean = false

        override fun attach(
            recommendationsUiView: RecommendationsUiView,
            countDownTime: Long,
            countDownInterval: Long
        ) {
            val weakRecommendationView = WeakReference<RecommendationsUiView>(recommendationsUiView)
            this.recommendationsUiView = weakRecommendationView

            // The timer is built on the first attach only; a later attach swaps the reference but
            // keeps the original duration and interval.
            if (countDownTimer != null) {
                return
            }

            countDownTimer = object : CountDownTimer(countDownTime, countDownInterval) {
                override fun onTick(millisUntilFinished: Long) {
                    // If the view has been garbage-collected, ticks do nothing.
                    weakRecommendationView.get()?.onProgressBarTick(millisUntilFinished)
                }

                override fun onFinish() {
                    weakRecommendationView.get()?.onProgressBarFinish()
                    // Clearing the flag lets start run the timer again.
                    isRunning = false
                }
            }
        }

        override fun start() {
            // Without this guard, a second start would restart the countdown from the full
            // duration.
            if (isRunning) {
                return
            }

            isRunning = true
            countDownTimer?.start()
        }

        override fun cancel() {
            countDownTimer?.cancel()
            isRunning = false
        }
    }

    /**
     * Always false, so this view is not treated as a fading view.
     */
    override fun isFadingView(): Boolean {
        return false
    }
}
