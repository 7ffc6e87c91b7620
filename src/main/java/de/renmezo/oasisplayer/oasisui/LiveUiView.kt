/*
 * Shows the live controls over a stream: a back-to-live button, the live icon, the timeshift label
 * and a fullscreen toggle. All of them are redrawn from each UiState passed to setState. Button
 * actions go to the OasisUiView set from outside; without one, taps do nothing.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.LiveUiViewBinding

class LiveUiView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BaseView {
    private val binding = LiveUiViewBinding.inflate(LayoutInflater.from(context), this)
    var oasisUiView: OasisUiView? = null

    init {
        binding.backToLiveButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Seeks to position 0.0 and then starts playback; both calls are skipped while
                // oasisUiView is null.
                oasisUiView?.actions?.seekTo(0.0)
                oasisUiView?.actions?.play()
            }
        })
        binding.fullscreenButton.setListener { fullscreen: Boolean ->
            oasisUiView?.toggleFullscreen(fullscreen)
        }
    }

    override fun isFadingView(): Boolean {
        return true
    }

    override fun setState(state: UiState) {
        updateFullscreenButton(state)
        updateLiveButton(state)
        updateDelay(state)
    }

    private fun updateFullscreenButton(state: UiState) {
        val isFullscreen = state.isFullscreen
        // Visible unless an attached OasisUiView's configuration asks to hide it; with no
        // OasisUiView the button shows.
        val shouldShowFullscreenButton = !(oasisUiView != null && oasisUiView!!.configuration.hideFullscreenButton)
        binding.fullscreenButton.visibility = if (shouldShowFullscreenButton) View.VISIBLE else View.GONE
        binding.fullscreenButton.setFullscreen(isFullscreen)
    }

    private fun updateLiveButton(state: UiState) {
        // A Chromecast session counts as live, so the back-to-live button is hidden there even off
        // the live edge.
        val isLive = state.isLiveEdge || state.isChromecast
        if (isLive) {
            binding.backToLiveButton.visibility = View.GONE
            binding.liveIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_live_red))
            // The tag mirrors which live icon is currently set.
            tag = "live_red"
        } else {
            binding.backToLiveButton.visibility = View.VISIBLE
            binding.liveIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_live_gray))
            tag = "live_grey"
        }
    }

    private fun updateDelay(state: UiState) {
        if (state.isLiveEdge) {
            binding.timeshift.visibility = View.GONE
        } else {
            // With no timeshift value the method returns early, and the label keeps its previous
            // visibility and text.
            val timeshift: Double = state.timeshift ?: return
            timeshift.let { timeshift ->
                binding.timeshift.visibility = View.VISIBLE
                binding.timeshift.text = OasisFormatter.formatTimeForLive(timeshift)
            }
        }
    }
}
