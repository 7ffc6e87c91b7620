/*
 * A FrameLayout overlay that prints the current UiState as text and offers a button to skip ads.
 * setState passes each state to updateDebugView. The close button hides the container, and
 * showDebugContainer shows it again. Debug options and actions come from oasisUiView. While it is
 * null, the skip button stays gone and the text is never written.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import de.renmezo.oasisplayer.databinding.DebugViewBinding

class DebugView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr), BaseView {
        var oasisUiView: OasisUiView? = null
        private val binding: DebugViewBinding = DebugViewBinding.inflate(LayoutInflater.from(context), this, true)

        init {
            binding.debugViewCloseButton.setOnClickListener {
                binding.debugViewContainer.visibility = View.INVISIBLE
            }

            binding.skipAdButton.setOnClickListener {
                // Skipping is handed to forceSkippingAds with the player's actions. A tap does
                // nothing while oasisUiView or its actions are null.
                oasisUiView?.actions?.let { forceSkippingAds(it) }
            }
        }

        override fun setState(state: UiState) {
            updateDebugView( state)
        }

        fun updateDebugView(state: UiState) {
            // This runs before the early return, so the skip button follows ad state even while
            // the text container is hidden.
            binding.skipAdButton.visibility = if (state.isAd && oasisUiView?.debugOptions?.showSkipAdsButton == true) View.VISIBLE else View.GONE

            // The close button sets INVISIBLE, so the text is not refreshed until
            // showDebugContainer runs again.
            if (binding.debugViewContainer.visibility != View.VISIBLE) {
                return
            }

            // In Hidden mode, or with no oasisUiView, the previous text stays as it was.
            when (oasisUiView?.debugOptions?.debugViewMode) {
                DebugViewMode.HumanReadable -> {
                    binding.debugText.text = state.toString()
                }

                DebugViewMode.Json -> {
                    binding.debugText.text = state.toJsonString()
                }
                else -> {}
            }
        }

        fun showDebugContainer() {
            binding.debugViewContainer.visibility = View.VISIBLE
        }

        override fun isFadingView(): Boolean {
            return false
        }

        enum class DebugViewMode {
            Hidden,
            HumanReadable,
            Json
        }
    }
