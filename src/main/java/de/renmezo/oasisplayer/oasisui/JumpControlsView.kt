/*
 * Lets the user skip playback 15 seconds back or forward by double-tapping a side, then keep
 * skipping with single taps while the feedback icon shows. Each skip goes to the callback as a
 * signed millisecond offset, and a main-thread coroutine timer fades the icon out and resets the
 * locks after a short idle pause. The two lock flags keep the sides exclusive until that reset.
 * Views hidden during feedback come back through controlsHideAnimationFinished, or from the timer
 * itself when casting.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.JumpControlsBinding
import de.renmezo.oasisplayer.utils.Lumber
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

class JumpControlsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var oasisUiView: OasisUiView? = null
    private val binding = JumpControlsBinding.inflate(LayoutInflater.from(context), this)

    var callback: JumpControlsCallback? = null
    private val mainScope = MainScope()

    /**
     * False once a forward double tap opens single-tap mode; while false it blocks backward double
     * taps, until the timer sets it true again. backwardLock mirrors this for the back side.
     */
    private var forwardLock = true
    private var backwardLock = true

    private var currentAnimationJob: Job? = null

    /** Views hidden during jump feedback.
     * Will be set to visible again after animation finished. */
    private var hiddenViews: List<View>? = null

    /** Views that should be hidden during jump feedback. */
    var viewsToHide: List<View>? = null

    init {
        // Integer division: 15_000 / 1000 gives the 15 shown in both labels.
        binding.jumpBackText.text = context.getString(R.string.skip_seconds, DEFAULT_JUMP_OFFSET_MSECS / 1000)
        binding.jumpForwardText.text = context.getString(R.string.skip_seconds, DEFAULT_JUMP_OFFSET_MSECS / 1000)

        binding.jumpBack.setOnTouchListener(object: DoubleClickListener() {
            override fun onDoubleClick(v: View?) {
                // Ignored while the forward side is in single-tap mode.
                if (forwardLock) {
                    jump(false)
                    showJumpFeedback(binding.jumpBackIcon)
                    backwardLock = false
                }
            }

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Only ACTION_DOWN reaches the jump logic or the inherited double-tap handling;
                // all other actions are consumed here.
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    // In single-tap mode each press skips again and restarts the hide timer.
                    if (!backwardLock) {
                        jump(false)
                        keepJumpFeedback(binding.jumpBackIcon)
                        return true
                    }
                    return super.onTouch(v, event)
                }
                return true
            }
        })

        binding.jumpForward.setOnTouchListener(object: DoubleClickListener() {
            override fun onDoubleClick(v: View?) {
                if (backwardLock) {
                    jump(true)
                    showJumpFeedback(binding.jumpForwardIcon)
                    forwardLock = false
                }
            }

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    if (!forwardLock) {
                        jump(true)
                        keepJumpFeedback(binding.jumpForwardIcon)
                        return true
                    }
                    return super.onTouch(v, event)
                }
                return true
            }
        })
    }

    /** Controls hide animation finished. Reveal hidden views. */
    fun controlsHideAnimationFinished() = revealViews()

    /**
     * Disabled views don't deliver touches to their OnTouchListener, so this also blocks jumps.
     */
    internal fun updateJumpControls(state: UiState) {
        val show = getShouldShowJumpControls(state)
        binding.jumpForward.isEnabled = show
        binding.jumpBack.isEnabled = show
    }

    /**
     * True only for ready, non-live content with a playlist index and a duration, while playing or
     * paused.
     */
    private fun getShouldShowJumpControls(state: UiState) =
            state.playlistIndex != null
                    && state.isReadyForPlayback
                    && state.isContent()
                    && !state.isLivestream
                    && state.duration != null
                    && (state.isPlaying || state.isPaused)

    private fun jump(forward: Boolean) {
        // Back sends -15000 and forward sends 15000; without a callback the skip is only logged.
        val msec = if (forward) DEFAULT_JUMP_OFFSET_MSECS else -DEFAULT_JUMP_OFFSET_MSECS
        callback?.jumpTo(msec) ?: Lumber.e("JumpControlsCallback not set!")
    }

    private fun showJumpFeedback(targetIcon: View) {
        callback?.showUi()
        hideViews()
        val fadeAnimation = getFadeAnimation(true)
        // MainScope runs the timer on the main thread, where its view and lock changes are made.
        currentAnimationJob = mainScope.launch {
            hideJumpFeedback(targetIcon)
        }
        targetIcon.startAnimation(fadeAnimation)
    }

    private fun keepJumpFeedback(targetIcon: View) {
        // Cancelling first restarts the 600 ms count at each tap, so the feedback lasts until the
        // taps stop.
        currentAnimationJob?.cancel()
        currentAnimationJob = mainScope.launch {
            hideJumpFeedback(targetIcon)
        }
    }

    private suspend fun hideJumpFeedback(targetIcon: View) {
        delay(INTERACTION_DELAY)
        // A cancelled timer never resets the locks or fades the icon.
        if (coroutineContext.isActive) {
            forwardLock = true
            backwardLock = true
            val fadeAnimation = getFadeAnimation(false)
            targetIcon.startAnimation(fadeAnimation)
            // Must be null before revealViews runs, because that method does nothing while a timer
            // is pending.
            currentAnimationJob = null
            if (oasisUiView?.previousState?.isChromecast == true) {
                // In Chromecast mode the hidden views are revealed right here
                revealViews()
            }
        }
    }

    private fun hideViews() {
        // Captures once per cycle, since a later capture would find the views already invisible;
        // views that are not VISIBLE are skipped and stay hidden on reveal.
        if (hiddenViews == null) {
            hiddenViews = viewsToHide
                    ?.filterNotNull()
                    ?.filter { it.visibility == View.VISIBLE }

            hiddenViews?.forEach {
                it.visibility = View.INVISIBLE
            }
        }
    }

    private fun revealViews() {
        // During feedback a call from controlsHideAnimationFinished is a no-op, so the views stay
        // hidden.
        if (hiddenViews != null && currentAnimationJob == null) {
            hiddenViews?.forEach {
                it.visibility = View.VISIBLE
            }
            hiddenViews = null
        }
    }

    private fun getFadeAnimation(
            fadeIn: Boolean,
            onAnimationEnd: (() -> Unit)? = null
    ): Animation {
        // The optional onAnimationEnd runs when the fade finishes.
        return AnimationUtils.loadAnimation(context, if (fadeIn) R.anim.fade_in else R.anim.fade_out)
                .apply {
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationRepeat(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            onAnimationEnd?.invoke()
                        }
                    })
                }
    }

    companion object {
        private const val DEFAULT_JUMP_OFFSET_MSECS = 15_000

        /** Delay before the jump feedback is hidden again */
        private const val INTERACTION_DELAY = 600L
    }
}
