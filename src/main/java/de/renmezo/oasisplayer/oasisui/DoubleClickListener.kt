/*
 * A touch listener that detects a double tap and passes it to the onDoubleClick of a subclass.
 * Only ACTION_DOWN events count, and each one records its time for the next check.
 */
package de.renmezo.oasisplayer.oasisui

import android.view.MotionEvent
import android.view.View

internal abstract class DoubleClickListener : View.OnTouchListener {
        private var lastClickTime: Long = 0

        override fun onTouch(
            v: View?,
            event: MotionEvent?
        ): Boolean {
            var consumed = false
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                val clickTime: Long = System.currentTimeMillis()
                // For example, downs at 1000 and 1250 ms fire, since 250 < 300. A third down at
                // 1400 fires again, because the time was updated to 1250.
                if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA_MS) {
                    onDoubleClick(v)
                    consumed = true
                }
                lastClickTime = clickTime
            }
            // Only the second, timely down is consumed. Every other event returns false, so the
            // view's own touch handling still runs.
            return consumed
        }

        abstract fun onDoubleClick(v: View?)

        companion object {
            private const val DOUBLE_CLICK_TIME_DELTA_MS: Long = 300
        }
    }
