/*
 * The basic player overlay: play/pause button, loading spinner, title, info label and close
 * button, inflated through a view binding. Every UiState passes through setState, which recomputes
 * each child's visibility and content from that state alone. Button clicks go to oasisUiView's
 * actions and configuration, so nothing happens when oasisUiView is unset. adjustTitlePadding
 * moves the title to the right to make room for the age restriction label.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updatePadding
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.BaseControlsViewBinding
import de.renmezo.oasisplayer.widget.control.PlayPauseView

class BaseControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), BaseView {

    private val binding: BaseControlsViewBinding

    var oasisUiView: OasisUiView? = null
    var closeFun: (() -> Unit)? = null

    init {
        binding = BaseControlsViewBinding.inflate(LayoutInflater.from(context), this)

        // Dispatches on the icon shown: both Play and Replay call play, and Pause calls pause.
        binding.playPauseView.setOnClickListener {
            when (binding.playPauseView.state) {
                PlayPauseView.State.ShowingPlay -> oasisUiView?.actions?.play()
                PlayPauseView.State.ShowingPause -> oasisUiView?.actions?.pause()
                PlayPauseView.State.ShowingReplay -> oasisUiView?.actions?.play()
                else -> {}
            }
        }
    }

    override fun setState(state: UiState) {
        updatePlayPauseAndSpinner(state)
        updateTitle(state)
        updateInfoLabel(state)
        updateCloseButton(state)
    }

    fun adjustTitlePadding(ageRestrictionVisible: Boolean) {
        // Both dimensions are truncated to whole pixels separately before adding.
        val paddingStart = if (ageRestrictionVisible)
            resources.getDimension(R.dimen.title_logo_padding).toInt() + resources.getDimension(R.dimen.age_restriction_label_size).toInt()
        else
            0
        binding.titleText.updatePadding(left = paddingStart)
    }

    /**
     * closeFun is replaced from the configuration on every update; the listener reads it when
     * clicked, so it always calls the current callback.
     */
    private fun updateCloseButton(state: UiState) {
        val showCloseButton = oasisUiView?.configuration?.showCloseButton
        closeFun = showCloseButton
        binding.closeButton.visibility = if (closeFun != null) VISIBLE else GONE

        binding.closeButton.setOnClickListener {
            closeFun?.invoke()
        }
    }

    private fun updateTitle(state: UiState) {
        val isPlaylistActive = state.playlistIndex != null
        // The title needs fullscreen content that is not an ad and not covered by the
        // recommendations view.
        val isContent = !state.isAd
                && state.isFullscreen
                && oasisUiView?.currentView !is RecommendationsUiView

        val showTitle = isPlaylistActive && isContent
        binding.titleText.apply {
            // INVISIBLE keeps the title's space in the layout.
            visibility = if (showTitle) VISIBLE else INVISIBLE
            if (showTitle) text = state.nowPlaying?.title
        }
    }

    private fun updateInfoLabel(state: UiState) {
        // An error suppresses the info label even when infoText is set.
        val shouldShowLabel = state.infoText != null && state.error == null
        binding.infoLabel.apply {
            visibility = if (shouldShowLabel) VISIBLE else GONE
            if (shouldShowLabel) text = state.infoText
        }
    }

    private fun updatePlayPauseAndSpinner(state: UiState) {
        val showLoadingSpinner = loadingVisibility(state)
        binding.loadingSpinner.visibility = if (showLoadingSpinner) VISIBLE else GONE
        val showPlayPauseButton = playPauseVisibility(state)
        // A null result keeps the previous icon but hides the button.
        showPlayPauseButton?.let { binding.playPauseView.state = showPlayPauseButton }
        binding.playPauseView.visibility = if (showPlayPauseButton == null) INVISIBLE else VISIBLE
    }

    private fun playPauseVisibility(state: UiState): PlayPauseView.State? {
        // During an ad the button shows only while the ad is not playing; a playing livestream on
        // Chromecast hides it.
        val playPauseVisible =
            (!state.isAd || !state.isPlaying) &&
                    state.playlistIndex != null &&
                    !loadingVisibility(state) &&
                    state.error == null &&
                    oasisUiView?.currentView !is RecommendationsUiView &&
                    state.isReadyForPlayback &&
                    !(state.isChromecast && state.isLivestream && state.isPlaying)

        // Order matters: a playlist that is ended and playing shows Replay; a livestream that is
        // neither playing nor paused shows Pause.
        return when {
            !playPauseVisible -> null
            state.playlistEnded -> PlayPauseView.State.ShowingReplay
            state.isPlaying -> PlayPauseView.State.ShowingPause
            state.isPaused -> PlayPauseView.State.ShowingPlay
            state.isLivestream -> PlayPauseView.State.ShowingPause
            else -> null
        }
    }

    private fun loadingVisibility(state: UiState): Boolean {
        // The spinner never shows over an error.
        return state.error == null && (!state.isReadyForPlayback || state.isStalling || state.isSeeking || state.isWaitingForRecommendations)
    }

    override fun isFadingView(): Boolean {
        return true
    }
}
