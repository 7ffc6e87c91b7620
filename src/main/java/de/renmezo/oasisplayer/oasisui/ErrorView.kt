/*
 * A padded overlay that shows the UiState error as a title and a message, with a fullscreen
 * toggle. setState passes each state to updateError. That method hides the group and clears the
 * text when there is no error. Otherwise it fills in the title and message and refreshes the
 * fullscreen button. Toggling the button is forwarded to oasisUiView.toggleFullscreen, and nothing
 * happens while oasisUiView is null.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.ErrorViewBinding
import de.renmezo.oasisplayer.error.YouthProtectionError

internal class ErrorView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : ConstraintLayout(context, attrs, defStyleAttr), BaseView {
        private val binding: ErrorViewBinding = ErrorViewBinding.inflate(LayoutInflater.from(context), this)

        var oasisUiView: OasisUiView? = null

        override fun isFadingView(): Boolean {
            return false
        }

        init {
            setPadding(
                resources.getDimension(R.dimen.double_padding).toInt(),
                resources.getDimension(R.dimen.double_padding).toInt(),
                resources.getDimension(R.dimen.double_padding).toInt(),
                resources.getDimension(R.dimen.double_padding).toInt()
            )
            setBackgroundColor(resources.getColor(R.color.black_50))

            binding.errorFullscreenButton.setListener { value ->
                oasisUiView?.toggleFullscreen(value)
            }
        }

        override fun setState(state: UiState) {
            updateError(state)
        }

        private fun updateError(state: UiState) {
            val error = state.error
            binding.errorGroup.visibility = if (error == null) View.GONE else View.VISIBLE
            // The text is cleared so that no stale error text remains while the group is gone.
            if (error == null) {
                binding.errorTitle.text = null
                binding.errorMessage.text = null
            } else {
                // The title is built from a string resource formatted with the error type's
                // jsName.
                binding.errorTitle.text = resources.getString(R.string.error_type_title, error.type.jsName)
                if (error is YouthProtectionError) {
                    val age = error.age
                    binding.errorMessage.text =
                        if (age == 18) {
                            context.getString(R.string.error_message_fsk_18)
                        } else {
                            context.getString(R.string.error_message_fsk_16)
                        }
                } else {
                    // Only the text before the first blank line is kept, and each remaining
                    // newline is doubled. For example, "A\nB\n\nC" becomes "A\n\nB".
                    binding.errorMessage.text = error.type.getDefaultMessage(context).substringBefore("\n\n").replace("\n", "\n\n")
                }
                // The button is refreshed only while an error is present. With no error, it keeps
                // its last settings inside the hidden group.
                updateErrorFullscreenButton(state)
            }
        }

        private fun updateErrorFullscreenButton(state: UiState) {
            val isFullscreen = state.isFullscreen
            binding.errorFullscreenButton.visibility =
                if (oasisUiView?.configuration?.hideFullscreenButton == true) View.GONE else View.VISIBLE
            binding.errorFullscreenButton.setFullscreen(isFullscreen)
        }
    }
