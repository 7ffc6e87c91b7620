package de.renmezo.oasisplayer.widget.control

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import de.renmezo.oasisplayer.R

/**
 * A seek bar that marks the ad breaks, at positions in progress units.
 */
class MarkerSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    private var markers: List<Int> = emptyList()
    private val markerPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.ad_marker) }

    /** The x of the thumb's centre, in the coordinates of this bar's parent. */
    val thumbPosition: Int
        get() = left + paddingLeft + (thumb?.bounds?.centerX() ?: 0)

    fun setMarkers(markers: List<Int>) {
        this.markers = markers
        invalidate()
    }

    fun clearMarkers() = setMarkers(emptyList())

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A max of zero would divide by zero below, so with no range nothing is marked.
        if (max <= 0) return
        val width = width - paddingLeft - paddingRight
        // Each marker is a square 4 dp wide, 2 dp on each side of its centre.
        val half = resources.displayMetrics.density * 2
        val centerY = height / 2f
        markers.forEach {
            // E.g. a marker at 30 of max 120 on a 400 px track lands 100 px after the left
            // padding.
            val x = paddingLeft + width * it.toFloat() / max
            canvas.drawRect(x - half, centerY - half, x + half, centerY + half, markerPaint)
        }
    }
}
