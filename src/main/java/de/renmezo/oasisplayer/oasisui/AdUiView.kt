/*
 * Shows an ad overlay only while the state reports an ad, with the remaining ad time and mute and
 * fullscreen controls kept in sync. Clicks on the info button go to actions.adSlotClicked. The
 * fullscreen button's listener calls oasisUiView.toggleFullscreen. setState is the single entry
 * point. When position or duration is missing, the time and ad-number labels are hidden and the
 * method returns before the mute and fullscreen buttons are refreshed.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.AdUiViewBinding

class AdUiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BaseView {

    var oasisUiView: OasisUiView? = null
    /**
     * Reports false here, while ActionBarView reports true.
     */
    override fun isFadingView() = false
    private val binding = AdUiViewBinding.inflate(LayoutInflater.from(context), this)

    var showSkipAdsButton = false

    init {
        binding.adInfoButton.setOnClickListener { oasisUiView?.actions?.adSlotClicked() }

        binding.adFullscreenButton.setListener { fullscreen -> oasisUiView?.toggleFullscreen(fullscreen) }
    }

    override fun setState(state: UiState) {
        updateAdInfo(state)
    }

    private fun updateAdInfo(state: UiState) {
        // The whole overlay is hidden first, so nothing below runs outside ads.
        visibility = if (state.isAd) View.VISIBLE else View.GONE
        if (!state.isAd) return

        // toInt truncates toward zero, so a position of 12.9 becomes 12.
        val position = state.position?.toInt()
        val duration = state.duration?.toInt()
        val validPositionAndDuration = position != null && duration != null

        binding.adRemainingDurationLabel.visibility = if (validPositionAndDuration) View.VISIBLE else View.GONE
        binding.adNumberInRollLabel.visibility = if (validPositionAndDuration) View.VISIBLE else View.GONE

        if (!validPositionAndDuration) return

        // state.position and state.duration definitely are not null
        val remainingTime = duration!! - position!!
        // Example: a duration of 30.7 and a position of 12.4 become 30 and 12, so the label gets
        // "18".
        binding.adRemainingDurationLabel.text = context.getString(R.string.ad_remaining_time, remainingTime.toLong().toString())
        binding.adRemainingDurationLabel.visibility = View.VISIBLE

        // Reached only with both values present; otherwise these buttons keep whatever they showed
        // before.
        updateMuteButton(state)
        updateAdFullscreenButton(state)
    }

    private fun updateMuteButton(state: UiState) {
        binding.muteButton.isChecked = state.isMuted
        // Set enabled again on every update with a valid position and duration.
        binding.muteButton.isEnabled = true
    }

    private fun updateAdFullscreenButton(state: UiState) {
        binding.adFullscreenButton.setFullscreen(state.isFullscreen)
    }

    companion object {
        private val shouldShowNumberOfAds = true
    }
}
