/*
 * A text label that shows the current playlist item's age restriction when its content starts,
 * keeps it up for a countdown and then fades it out. Each UiState update goes through setState,
 * which may launch a coroutine on mainScope that runs the countdown and then records the item's
 * index in ageRestrictionShownIndex. The pause flag is shared between setState and that countdown
 * loop, so an ad freezes the countdown and resumed content continues it. onVisibilityChanged
 * records whether the controls are shown, and setState uses that to decide when the label is
 * hidden.
 */
package de.renmezo.oasisplayer.oasisui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AgeRestrictionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr), OasisUiViewListener {

    private val mainScope: CoroutineScope = MainScope()
    private var pause = false
    private var isAgeTimerRunning = false
    var oasisUiView: OasisUiView? = null
    var ageRestrictionShownIndex = -1
    var controlsAreVisible = true

    fun setState(state: UiState) {
        val newContentIsPlayed = state.playlistIndex == ageRestrictionShownIndex
        // && binds tighter than ||, so an ended playlist always hides; otherwise hiding needs the
        // label visible, the marked item still playing and the controls hidden.
        if (state.playlistEnded || visibility == VISIBLE && newContentIsPlayed && !controlsAreVisible) {
            hideAgeRestriction(state)
            return
        }

        if (state.isAd)
            visibility = GONE

        // The index is marked only after the countdown ends, so a finished item never restarts its
        // label.
        if (newContentIsPlayed)
            return

        if (isAgeTimerRunning && state.isAd) {
            pauseTimer()
            return
        }

        state.playlistIndex?.let { playlistIndex ->
            state.nowPlaying?.ageRestriction?.let { ageRestriction ->
                if (!state.isContent())
                    return

                // Back from an ad: shows the label again and lets the frozen countdown continue.
                if (state.isPlaying && !state.isAd && isAgeTimerRunning) {
                    visibility = VISIBLE
                    resumeTimer()
                }

                // isAgeTimerRunning is set inside startTimer, so this starts a countdown only when
                // none is running.
                if (!isAgeTimerRunning && !state.isAd) {
                    text = ageRestriction.toString()
                    visibility = VISIBLE
                    mainScope.launch {
                        showTimedAgeRestriction(playlistIndex)
                    }
                }
            }
        }
    }

    /**
     * Runs the countdown, then marks the item; it hides at once only if the player was paused,
     * otherwise hiding waits for setState with the controls hidden.
     */
    private suspend fun showTimedAgeRestriction(currentItem: Int) {
        startTimer()
        markToHideAgeRestrictionAsShown(currentItem)
        if (oasisUiView?.previousState?.isPaused == true) {
            hideAgeRestriction(oasisUiView?.previousState)
        }
    }

    // Counts down five seconds; seconds spent paused are not counted
    private suspend fun startTimer() {
        isAgeTimerRunning = true
        var seconds = 5
        while (currentCoroutineContext().isActive && seconds > 0) {
            delay(1000)
            if (!pause)
                seconds--
        }
        isAgeTimerRunning = false
    }

    private fun pauseTimer() {
        pause = true
    }

    private fun resumeTimer() {
        pause = false
    }

    private fun markToHideAgeRestrictionAsShown(currentItemIndex: Int) {
        ageRestrictionShownIndex = currentItemIndex
    }

    /**
     * Fades only a visible label for the marked item; alpha is reset to 1 after it goes GONE so
     * the next showing is opaque.
     */
    private fun hideAgeRestriction(state: UiState?) {
        if (ageRestrictionShownIndex == state?.playlistIndex && visibility == VISIBLE) {
            animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    visibility = GONE
                    alpha = 1f
                }
            })
        }
    }

    /**
     * Controls visibility feeds the hide condition in setState.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        controlsAreVisible = isVisible
    }

    companion object {
        /**
         * Fade length in milliseconds.
         */
        const val ANIMATION_DURATION = 300L
    }
}
