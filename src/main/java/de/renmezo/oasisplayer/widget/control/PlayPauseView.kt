/*
 * Shows one of three icons on a clickable image view. Assigning state is the only way the icon
 * changes, and the view sets no click listener of its own.
 */
package de.renmezo.oasisplayer.widget.control

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import de.renmezo.oasisplayer.R

/**
 * The play, pause or replay button, as [state] says.
 */
class PlayPauseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    enum class State { ShowingPlay, ShowingPause, ShowingReplay }

    var state: State = State.ShowingPlay
        set(value) {
            field = value
            setImageResource(when (value) {
                State.ShowingPlay -> R.drawable.ic_play
                State.ShowingPause -> R.drawable.ic_pause
                State.ShowingReplay -> R.drawable.ic_replay
            })
        }

    init {
        isClickable = true
        // A property initializer does not run the custom setter, so this assignment is what first
        // loads the play icon.
        state = State.ShowingPlay
    }
}
