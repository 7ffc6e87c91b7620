package de.renmezo.oasisplayer.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.SubtitleView
import de.renmezo.oasisplayer.databinding.PlayerViewBinding
import de.renmezo.oasisplayer.player_api.OasisPlayer

/**
 * The view a player draws its video and subtitles in.
 */
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = PlayerViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The subtitle view is made in code and placed in the layout's subtitle container.
     */
    internal val subtitleView = SubtitleView(context).also { binding.subtitleContainer.addView(it) }

    internal val surfaceHolder: SurfaceHolder
        get() = binding.surfaceView.holder

    /** The player showing its video here; set by the player. */
    var oasisPlayer: OasisPlayer? = null

    /** When true, the player leaves the view's fullscreen mode alone. */
    var disableFullscreenHandling = false

    /** Hides or shows the system bars around the video. */
    @Suppress("DEPRECATION")
    fun setFullscreen(isFullscreen: Boolean) {
        systemUiVisibility = if (isFullscreen) {
            // Immersive sticky: a swipe shows the bars for a moment and they hide again by
            // themselves.
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    internal fun setVideoSize(width: Int, height: Int) {
        // A zero height, before the size is known, keeps the old ratio; e.g. 1920 x 1080 gives
        // about 1.78.
        if (height > 0) binding.videoContainer.aspectRatio = width.toFloat() / height
    }
}
