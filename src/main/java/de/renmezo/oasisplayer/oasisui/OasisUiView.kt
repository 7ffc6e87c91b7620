/*
 * A player overlay that turns each UiState into one content view (error, ad, live, recommendations
 * or VOD) plus a set of shared child views, and fades a controls container in and out. setState is
 * the central path: it swaps the content view, passes the state to every child, updates the poster
 * and jump controls, then picks a visibility transition by comparing with previousState, which it
 * stores last. Visibility changes come from touches, state transitions and a delayed hide
 * coroutine on a main-thread scope. Registered listeners hear each change unless notifications are
 * disabled, and while an ad view is shown the controls stay visible.
 */
package de.renmezo.oasisplayer.oasisui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout

import androidx.core.view.isVisible

import de.renmezo.oasisplayer.databinding.OasisUiViewBinding
import de.renmezo.oasisplayer.player_api.posterOrThumbnail
import de.renmezo.oasisplayer.player_api.OasisPlayer

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OasisUiView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), UiInterface, JumpControlsCallback {
    companion object {

        /**
         * In seconds; scheduleControlsHideJob multiplies by 1000, so 3.0 gives a 3000 ms delay.
         */
        private const val DEFAULT_HIDE_DELAY = 3.0
        /**
         * Used for both the fade-in and the fade-out of the controls container.
         */
        const val ANIMATION_DURATION = 300L
    }

    data class DebugOptions(
        val disableAutoHide: Boolean = false,
        val showSkipAdsButton: Boolean = false,
        val debugViewMode: DebugView.DebugViewMode = DebugView.DebugViewMode.Hidden
    )

    /**
     * Configure the OasisUiView, where you can hide certain elements like the fullscreen button or the action bar
     */
    data class Configuration(
        val hideFullscreenButton: Boolean = false,
        val hideActionBar: Boolean = false,
        val showCloseButton: (() -> Unit)? = null
    )

    /**
     * Declared before the init block, so the children exist when initCustomViews runs.
     */
    val binding = OasisUiViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Main-thread scope, because the hide job and image fetches touch views.
     */
    private val scope = MainScope()
    private var controlsHideJob: Job? = null
    /**
     * Kept so that showing the controls can cancel a running fade-out; it is cleared when the fade
     * ends.
     */
    private var controlsHidingAnimation: ViewPropertyAnimator? = null

    /**
     * May be fractional: 1.5 becomes 1500 ms.
     */
    var uiAutoHideDuration = DEFAULT_HIDE_DELAY
    override lateinit var actions: UiActions
    internal var oasisPlayer: WeakReference<OasisPlayer>? = null

    var currentView: BaseView? = null
    /**
     * The last state given to setState. Transitions compare against it, and it is reapplied when
     * the configuration changes or recommendations are dismissed.
     */
    var previousState: UiState? = null

    /**
     * Once true, viewFromState never picks the recommendations view until this is set back.
     */
    var isRecommendationsDismissed: Boolean = false
    /**
     * A set, so adding the same listener twice keeps one entry; a copy-on-write set lets callbacks
     * add or remove listeners while it is being iterated.
     */
    internal var listeners = CopyOnWriteArraySet<OasisUiViewListener>()
    internal var listenerNotificationsEnabled: Boolean = true
        set(value) {
            field = value
            // Turning notifications back on sends the current visibility, so listeners catch up on
            // changes they missed.
            if (value) {
                listeners.forEach { listener -> listener.onVisibilityChanged(isVisible()) }
            }
        }

    var configuration: Configuration = Configuration()
        set(value) {
            field = value
            // Reapplies the last state so child views pick up the new configuration.
            if (previousState != null) setState(previousState!!)
        }

    var debugOptions: DebugOptions = DebugOptions()
        set(value) {
            field = value
            setUpDebugButton(debugOptions = value)
        }

    init {
        // Children must get their back reference before the first setState reaches them.
        initCustomViews()
        setState(defaultUiState())  // create a default set of views
    }

    /**
     * Order matters: the content view is swapped first so the new view receives this state; age
     * restriction runs before the title padding, which reads its visibility; transitions run
     * before previousState is overwritten.
     */
    override fun setState(state: UiState) {
        updateCurrentView(state)
        currentView?.setState(state)

        binding.debugView.setState(state)
        binding.actionBarView.setState(state)
        binding.ageRestriction.setState(state)

        binding.baseControlsView.adjustTitlePadding(ageRestrictionVisible = binding.ageRestriction.isVisible)
        binding.baseControlsView.setState(state)
        updateBackgroundImage(state)
        updateJumpControls(state)
        updateTransitions(state)
        previousState = state
    }

    /**
     * Reports the fading controls container, not this view's own visibility.
     */
    override fun isVisible(): Boolean = binding.fadingControlsContainer.isVisible

    override fun requestVisibility(shouldShow: Boolean) {
        if (shouldShow) {
            showAndHideControls()
        } else {
            hideControls()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the children are cancelled (the hide job and fetches), so the scope still works if
        // the view is attached again.
        scope.coroutineContext.cancelChildren()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        // Children get the event first; the result tells whether any of them consumed it.
        val superDispatch = super.dispatchTouchEvent(event)
        // Ads and casting bypass the tap-to-toggle logic entirely.
        if (currentView is AdUiView) return superDispatch
        if (previousState?.isChromecast == true) return superDispatch

        // A touch that no child consumed while the controls are visible, such as a tap on an empty
        // area, hides them. This runs for every event action, not only for down.
        if (binding.fadingControlsContainer.isVisible && !superDispatch) {
            hideControls()
        } else {
            when {
                // A consumed touch on visible controls restarts the countdown. If no hide job is
                // pending (for example while paused), nothing happens.
                binding.fadingControlsContainer.isVisible && controlsHideJob?.isActive == true -> {
                    // reschedule to reset timer
                    scheduleControlsHideJob()
                }
                // Any touch while the controls are hidden shows them and starts the countdown.
                !binding.fadingControlsContainer.isVisible -> {
                    showAndHideControls()
                }
            }
        }
        return superDispatch
    }

    /**
     * @param isSwitchingToFullscreen The desired new fullscreen state
     */
    fun toggleFullscreen(isSwitchingToFullscreen: Boolean) {
        when (isSwitchingToFullscreen) {
            true -> actions.enterFullscreen()
            false -> actions.exitFullscreen()
        }
    }

    fun clearAgeRestriction() {
        binding.ageRestriction.ageRestrictionShownIndex = -1
    }

    fun addListener(listener: OasisUiViewListener) {
        listeners.add(listener)
        // A new listener gets the current visibility at once.
        if (listenerNotificationsEnabled) {
            listener.onVisibilityChanged(isVisible())
        }
    }

    fun removeListener(listener: OasisUiViewListener) {
        listeners.remove(listener)
    }

    private fun initCustomViews() {
        setUpDebugButton(debugOptions = debugOptions)

        with(binding) {
            actionBarView.oasisUiView = this@OasisUiView
            debugView.oasisUiView = this@OasisUiView
            baseControlsView.oasisUiView = this@OasisUiView
            ageRestriction.oasisUiView = this@OasisUiView
            jumpControls.oasisUiView = this@OasisUiView
            jumpControls.callback = this@OasisUiView
            // The base list; updateCurrentView adds the current view's own views to it.
            jumpControls.viewsToHide = getViewsToHideBase()
        }
    }

    private fun setUpDebugButton(debugOptions: DebugOptions) {
        // Only the Hidden mode hides the button; every other mode shows it.
        val isShowingDebugView = if (debugOptions.debugViewMode == DebugView.DebugViewMode.Hidden) View.GONE else View.VISIBLE
        binding.debugViewButton.setOnClickListener {
            binding.debugView.showDebugContainer()
            // Fills the debug view with the last state when it is opened.
            previousState?.let { binding.debugView.updateDebugView(it) }
        }
        binding.debugViewButton.isVisible = (isShowingDebugView == VISIBLE)
    }

    @Suppress("LongMethod")
    private fun updateCurrentView(state: UiState) {
        // viewFromState returns the same instance when the type already matches, so this equality
        // check detects "no change".
        val newView = viewFromState(state, currentView)
        // do nothing if current view doesn't change
        if (currentView == newView) return

        // remove old view from hierarchy
        currentView?.also {
            // Fading views live in the fading container and fade with the controls; the rest stay
            // in controlsContainer.
            if (it.isFadingView()) {
                binding.fadingControlsContainer.removeView(it as View)
            } else {
                binding.controlsContainer.removeView(it as View)
            }
        }
        // add new view to hierarchy
        if (newView.isFadingView()) {
            binding.fadingControlsContainer.addView(newView as View)
        } else {
            binding.controlsContainer.addView(newView as View)
        }

        // always show controls if ad is present, if not hide them with delay
        if (newView is AdUiView) {
            forceShowControls()
        } else if (currentView is AdUiView) {
            scheduleControlsHideJob()
        }

        currentView = newView
        // Jump controls hide the base views plus those the new content view names.
        binding.jumpControls.viewsToHide = getViewsToHideBase() + newView.viewsToHide
    }

    @Suppress("ComplexMethod")
    private fun viewFromState(state: UiState, currentView: BaseView?): BaseView = when {
        state.error != null -> {
            when (currentView is ErrorView) {
                true -> currentView
                false -> ErrorView(context).apply { layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT); oasisUiView = this@OasisUiView }
            }
        }
        state.isAd -> {
            when (currentView is AdUiView) {
                true -> currentView
                false -> AdUiView(context).apply { layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT); oasisUiView = this@OasisUiView }
            }
        }
        state.isLivestream -> {
            when (currentView is LiveUiView) {
                true -> currentView
                false -> LiveUiView(context).apply { layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT); oasisUiView = this@OasisUiView }
            }
        }
        // All three must hold; otherwise an ended playlist falls through to the VOD view.
        state.playlistEnded && state.recommendations.isNotEmpty() && isRecommendationsDismissed.not() -> {
            when (currentView is RecommendationsUiView) {
                true -> currentView
                false -> RecommendationsUiView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT); oasisUiView = this@OasisUiView
                }
            }
        }
        else -> {
            when (currentView is VodUiView) {
                true -> currentView
                false -> VodUiView(context).apply { layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT); oasisUiView = this@OasisUiView }
            }
        }
    }

    internal fun dismissRecommendations() {
        isRecommendationsDismissed = true
        // Reapplying the state swaps the recommendations view for the VOD view.
        previousState?.let { setState(it) }
    }

    /**
     * Unlike showControls, this has no fade, notifies listeners even when already visible, and
     * leaves the age restriction flag untouched.
     */
    private fun forceShowControls() {
        binding.fadingControlsContainer?.let {
            cancelControlsHideJob()
            if (listenerNotificationsEnabled) listeners.forEach { listener -> listener.onVisibilityChanged(true) }
            // Cancelling fires the fade-out listener's cancel and then end callbacks, so the
            // container goes GONE and is made visible again just below.
            controlsHidingAnimation?.cancel()
            binding.jumpControls.controlsHideAnimationFinished()
            it.alpha = 1F
            it.visibility = View.VISIBLE
        }
    }

    private fun showControls() {
        binding.fadingControlsContainer?.let {
            cancelControlsHideJob()
            binding.ageRestriction.controlsAreVisible = true
            binding.baseControlsView.adjustTitlePadding(ageRestrictionVisible = binding.ageRestriction.isVisible)
            // A running fade-out is stopped; its end leaves the container gone, so it fades in.
            controlsHidingAnimation?.cancel()
            // Already visible: nothing to fade in and no notification.
            if (it.isVisible) return
            if (listenerNotificationsEnabled) listeners.forEach { listener -> listener.onVisibilityChanged(true) }
            it.alpha = 0F
            it.visibility = View.VISIBLE
            // Clearing the listener stops the hide listener's end callback from setting GONE when
            // this fade-in finishes.
            it.animate().alpha(1F).setDuration(ANIMATION_DURATION).setListener(null)
        }
    }

    private fun hideControls() {
        val container = binding.fadingControlsContainer
        // Ads never hide, and the VOD view stays up once the playlist has ended.
        if (currentView is AdUiView) return
        if (currentView is VodUiView && previousState?.playlistEnded == true) return // no hiding after VodPlaylist
        // An already hidden container returns early, so listeners are not told false twice.
        if (container.visibility == View.GONE) return
        cancelControlsHideJob()
        binding.ageRestriction.controlsAreVisible = false
        // Listeners hear false when the fade starts; isVisible() still returns true until it ends.
        if (listenerNotificationsEnabled) listeners.forEach { listener -> listener.onVisibilityChanged(false) }

        controlsHidingAnimation = container.animate().alpha(0F)
            .setDuration(ANIMATION_DURATION)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    // A cancelled fade restores full opacity; onAnimationEnd still runs
                    // afterwards.
                    container.alpha = 1F
                }

                override fun onAnimationEnd(animation: Animator) {
                    container.visibility = View.GONE
                    controlsHidingAnimation = null
                    binding.jumpControls.controlsHideAnimationFinished()
                }
            })
    }

    private fun scheduleControlsHideJob() {
        // Scheduling always replaces any pending job, which restarts the timer.
        cancelControlsHideJob()
        // With auto-hide disabled, the controls stay until a tap or another state hides them.
        if (debugOptions.disableAutoHide) return
        controlsHideJob = scope.launch {
            val delayMillis = (1000 * uiAutoHideDuration).toLong()
            delay(delayMillis)
            // Hides only if playback is running when the delay expires; paused content keeps the
            // controls visible.
            if (previousState?.isPlaying == true) hideControls()
        }
    }

    private fun cancelControlsHideJob() {
        controlsHideJob?.cancel()
        controlsHideJob = null
    }

    private fun showAndHideControls() {
        showControls()
        scheduleControlsHideJob()
    }

    private fun updateBackgroundImage(state: UiState) {
        var posterUrl = state.nowPlaying?.posterOrThumbnail
        when {
            // The poster is fetched before start, after the playlist ends, while casting or on
            // error, and only if a URL exists; otherwise the image is cleared.
            state.shouldShowPoster() && posterUrl != null -> {
                ImageViewUtils.fetchImage(scope, posterUrl, binding.thumbnailImageView)
            }
            else -> ImageViewUtils.clearImage(binding.thumbnailImageView)
        }
    }

    private fun UiState.shouldShowPoster(): Boolean = !isStarted || playlistEnded || isChromecast || error != null

    private fun updateJumpControls(state: UiState) {
        binding.jumpControls.updateJumpControls(state)
    }

    @Suppress("CyclomaticComplexMethod") // when statements
    private fun updateTransitions(state: UiState) {
        // While casting, the controls stay shown and no auto-hide is scheduled.
        if (state.isChromecast) {
            showControls()
            return
        }

        val wasPlaying = previousState?.isPlaying == true
        val wasPause = previousState?.isPaused == true
        when {
            // The first state, if not ready yet, shows the controls.
            previousState == null && !state.isReadyForPlayback -> showControls()
            // Only the switch into playing shows and then auto-hides the controls; a later state
            // that is still playing does nothing here.
            state.isReadyForPlayback && state.isPlaying && !wasPlaying -> showAndHideControls()
            // Entering pause shows the controls and, through showControls, cancels any pending
            // hide.
            state.isReadyForPlayback && state.isPaused && !wasPause -> showControls()
        }
    }

    private fun getViewsToHideBase(): List<View> = listOf(binding.baseControlsView, binding.actionBarView, binding.debugView)

    override fun jumpTo(milliseconds: Int) {
        // Jumps are ignored unless the VOD view is current.
        val vodView = currentView as? VodUiView ?: return
        vodView.jumpTo(milliseconds)
    }

    override fun showUi() {
        // Shows at once without a fade, then starts the auto-hide countdown.
        forceShowControls()
        scheduleControlsHideJob()
    }
}
