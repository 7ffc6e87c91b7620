/*
 * Shows a bar of player buttons (subtitles, share, Chromecast) and an ad info placeholder. Every
 * setState call recomputes their visibility from the UiState and from the owning OasisUiView's
 * current view, configuration and player. Clicks go back through that owner: the subtitle toggle
 * calls actions.selectSubtitle, and share passes the now-playing item from previousState to the
 * player's shareCallback. The Chromecast button is handed to the shared cast helper only once the
 * view is attached to a window.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.areDevicesAvailable
import de.renmezo.oasisplayer.databinding.ActionBarBinding
import de.renmezo.oasisplayer.player.Subtitle

class ActionBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), BaseView {

    /**
     * Assigned by the owning view; while it is null, clicks do nothing and the share button stays
     * hidden.
     */
    var oasisUiView: OasisUiView? = null
    private val oasisCast = OasisCast.getInstance()

    /**
     * The two-argument inflate adds the layout's views directly under this LinearLayout.
     */
    private val binding = ActionBarBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.subtitlesButton.setOnClickListener { toggleSubtitles() }

        binding.shareButton.setOnClickListener {
            // Share fires only when the last state kept by the owner has a now-playing item.
            val currentNowPlaying = oasisUiView?.previousState?.nowPlaying
            if (currentNowPlaying != null) {
                oasisUiView?.oasisPlayer?.get()?.shareCallback?.invoke(currentNowPlaying)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Done on attach rather than in init, so it runs again each time the view is re-attached.
        oasisCast.setupChromecastButton(binding.chromecastButton)
    }

    override fun isFadingView() = true

    /**
     * Each button's visibility is derived fresh from this state, so nothing carries over from
     * earlier states.
     */
    override fun setState(state: UiState) {
        updateSubtitles(state)

        updateAdInfoPlaceholder(state)
        updateChromecastButton(state)
        updateShareButton(state)
    }

    private fun isActionBarVisible(): Boolean {
        // Hidden when the recommendations view is current or the configuration sets hideActionBar;
        // with no owner or no configuration this returns true. Only the subtitles button uses it.
        return !(oasisUiView?.currentView is RecommendationsUiView || (oasisUiView?.configuration?.hideActionBar == true))
    }

    private fun updateAdInfoPlaceholder(state: UiState) {
        binding.adInfoPlaceholder.visibility = if (state.isAd) View.VISIBLE else View.GONE
    }

    private fun updateMuteButton(state: UiState) {
        state.isMuted
    }

    private fun updateShareButton(state: UiState) {
        val shareCallback = oasisUiView?.oasisPlayer?.get()?.shareCallback
        // Example: a share callback is set but RecommendationsUiView is current, so the button is
        // GONE.
        val availableAndVisible = (shareCallback != null && oasisUiView?.currentView !is RecommendationsUiView)
        binding.shareButton.visibility = if (availableAndVisible) View.VISIBLE else View.GONE
    }

    private fun updateChromecastButton(state: UiState) {
        // All three must hold, so outside fullscreen the button is always GONE, even when cast
        // devices are found.
        val shouldShowChromecastButton =
            (
                state.isFullscreen &&
                    oasisCast.areDevicesAvailable &&
                    oasisUiView?.currentView !is RecommendationsUiView
                )
        binding.chromecastButton.visibility = if (shouldShowChromecastButton) View.VISIBLE else View.GONE
    }

    private fun updateSubtitles(state: UiState) {
        if (shouldShowSubtitles(state) && isActionBarVisible()) {
            binding.subtitlesButton.visibility = View.VISIBLE
            // The checked flag mirrors the state's selected subtitle, and toggleSubtitles reads it
            // to choose a direction.
            binding.subtitlesButton.isChecked = state.isSubtitleSelected()
        } else {
            binding.subtitlesButton.visibility = View.GONE
        }
    }

    private fun shouldShowSubtitles(state: UiState): Boolean {
        val subtitles = state.nowPlaying?.subtitles
        // Hidden during ads and while casting, and when the item's subtitle list is null or empty.
        return subtitles != null && subtitles.isNotEmpty() && !state.isAd && !state.isChromecast
    }

    /**
     * If subtitles are currently on, turn them off; if they are currently off, turn them on
     */
    private fun toggleSubtitles() {
        // Relies on the checked flag from the last updateSubtitles call rather than re-reading the
        // state.
        if (binding.subtitlesButton.isChecked) {
            disableSubtitles()
        } else {
            // Turning subtitles on picks the first subtitle of the last known item; with no
            // previous state or a null list, nothing is selected.
            oasisUiView?.previousState
                ?.let { state -> state.nowPlaying?.subtitles?.first() }
                ?.let { subtitle -> selectSubtitle(subtitle) }
        }
    }

    private fun disableSubtitles() {
        // Passing null to selectSubtitle is how subtitles are switched off.
        oasisUiView?.actions?.selectSubtitle(null)
    }

    private fun selectSubtitle(subtitle: Subtitle) {
        oasisUiView?.actions?.selectSubtitle(subtitle)
    }
}
