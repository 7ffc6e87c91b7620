/*
 * Shows on-demand playback controls: previous and next playlist buttons, a seek bar and a
 * fullscreen button. setState pushes each new UiState into these widgets, while clicks and
 * seek-bar callbacks go out through the actions of oasisUiView. Seek positions are kept as integer
 * milliseconds in the seek bar and are sent as seconds.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import de.renmezo.oasisplayer.databinding.VodUiViewBinding

class VodUiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BaseView, SeekBarCallback {

    /**
     * Supplies previousState, actions, configuration and fullscreen toggling. While this is null,
     * every button and seek callback does nothing.
     */
    var oasisUiView: OasisUiView? = null
    private val binding: VodUiViewBinding =
        VodUiViewBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.seekBarView.seekBarCallback = this

        // Reads the last state held by oasisUiView. At the last item the index is unchanged, so
        // with 3 items index 2 requests 2 again.
        binding.playlistNext.setOnClickListener {
            oasisUiView?.previousState?.let { state ->
                state.playlistIndex?.let { playlistIndex ->
                    val index = if (canSkipToNextIndex(state)) playlistIndex + 1 else playlistIndex
                    oasisUiView?.actions?.skipToPlaylistIndex(index)
                }
            }
        }

        // Steps back one item. At index 0 it requests 0, so the first item is requested again.
        binding.playlistPrev.setOnClickListener {
            oasisUiView?.previousState?.let { state ->
                state.playlistIndex?.let { playlistIndex ->
                    val index = if (canSkipToPreviousIndex(state)) playlistIndex - 1 else 0
                    oasisUiView?.actions?.skipToPlaylistIndex(index)
                }
            }
        }

        binding.seekBarView.fullscreenButton.setListener { isFullscreen ->
            oasisUiView?.toggleFullscreen(isFullscreen)
        }
    }

    override fun setState(state: UiState) {
        // Skipped while playlistNext is INVISIBLE, so the VISIBLE or GONE choice below does not
        // undo that hiding.
        if (binding.playlistNext.visibility != View.INVISIBLE)
            updatePlaylistButtons(state)
        updateSeekbar(state)
        updateFullscreenButton(state)
    }

    override val viewsToHide: List<View> get() {
        return listOf(
            binding.playlistNext,
            binding.playlistPrev,
        )
    }

    override fun isFadingView(): Boolean {
        return true
    }

    private fun updatePlaylistButtons(uiState: UiState) {
        // The buttons are shown only for playlists of two or more items.
        val visibility = if (uiState.playlist.size > 1) View.VISIBLE else View.GONE
        binding.playlistNext.visibility = visibility
        binding.playlistPrev.visibility = visibility

        // A disabled button stays visible but is dimmed to alpha 70 out of 255.
        if (binding.playlistNext.visibility == View.VISIBLE && canSkipToNextIndex(uiState)) {
            binding.playlistNext.isEnabled = true
            binding.playlistNext.imageAlpha = 255
        } else {
            binding.playlistNext.isEnabled = false
            binding.playlistNext.imageAlpha = 70
        }

        if (binding.playlistPrev.visibility == View.VISIBLE && canSkipToPreviousIndex(uiState)) {
            binding.playlistPrev.isEnabled = true
            binding.playlistPrev.imageAlpha = 255
        } else {
            binding.playlistPrev.isEnabled = false
            binding.playlistPrev.imageAlpha = 70
        }
    }

    private fun updateSeekbar(state: UiState) {
        binding.seekBarView.setState(state)
    }

    private fun updateFullscreenButton(uiState: UiState) {
        val isFullscreen = uiState.isFullscreen
        binding.seekBarView.fullscreenButton.visibility =
            if (oasisUiView?.configuration?.hideFullscreenButton == true) View.GONE else View.VISIBLE
        binding.seekBarView.fullscreenButton.setFullscreen(isFullscreen)
    }

    private fun canSkipToNextIndex(uiState: UiState): Boolean {
        // True only when another item follows: with 3 items, index 0 or 1 passes and index 2
        // fails. The ?: 0 is never reached because null was already rejected.
        return uiState.playlistIndex != null
                && uiState.playlist.isNotEmpty()
                && (uiState.playlistIndex ?: 0) < uiState.playlist.size.minus(1)
    }

    private fun canSkipToPreviousIndex(uiState: UiState): Boolean {
        return uiState.playlistIndex != null
                && uiState.playlist.isNotEmpty()
                && (uiState.playlistIndex ?: 0) > 0
    }

    /**
     * Progress is in milliseconds, so 90500 becomes a seek to 90.5 seconds, followed by seekEnd.
     */
    override fun seekToPosition(progressPosition: Int) {
        binding.seekBarView.progress = progressPosition
        seekTo(progressPosition / 1000.0)
    }

    override fun seekStart() {
        oasisUiView?.actions?.seekStart()
    }

    fun jumpTo(milliseconds: Int) {
        jumpSeekBarMs(milliseconds)
    }

    /**
     * isUserSeeking is forced to true only while progress changes and is then restored. For
     * example, +10000 from progress 30000 seeks to 40.0 seconds.
     */
    private fun jumpSeekBarMs(milliseconds: Int) {
        val wasUserSeeking = binding.seekBarView.isUserSeeking
        binding.seekBarView.isUserSeeking = true

        binding.seekBarView.progress += milliseconds
        binding.seekBarView.isUserSeeking = wasUserSeeking

        seekTo(binding.seekBarView.progress / 1000.0)
    }

    /**
     * Every seek sends seekEnd right after seekTo.
     */
    private fun seekTo(position: Double) {
        oasisUiView?.actions?.seekTo(position)
        oasisUiView?.actions?.seekEnd()
    }
}
