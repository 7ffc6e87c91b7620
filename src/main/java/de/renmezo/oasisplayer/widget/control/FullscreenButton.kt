package de.renmezo.oasisplayer.widget.control

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import de.renmezo.oasisplayer.R

/**
 * Enters or leaves fullscreen: a click hands the listener the wanted new state, and the icon
 * follows [setFullscreen].
 */
class FullscreenButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    private var isFullscreen = false
    private var listener: ((Boolean) -> Unit)? = null

    init {
        // Starts windowed, matching isFullscreen = false.
        setImageResource(R.drawable.ic_fullscreen_enter)
        // A click never changes the state itself: the listener must call setFullscreen for the
        // icon to follow. Before a listener is set, clicks do nothing.
        setOnClickListener { listener?.invoke(!isFullscreen) }
    }

    fun setListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    fun setFullscreen(isFullscreen: Boolean) {
        this.isFullscreen = isFullscreen
        setImageResource(if (isFullscreen) R.drawable.ic_fullscreen_exit else R.drawable.ic_fullscreen_enter)
    }
}
