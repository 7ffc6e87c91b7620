/*
 * Measures normally first, then shrinks one side to match aspectRatio and measures again with both
 * sides exact, so children fill the fitted box.
 */
package de.renmezo.oasisplayer.widget.video.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Keeps the video's aspect ratio (width / height) inside the space it is given; 0 fills it.
 */
class OasisAspectRatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var aspectRatio = 0f
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0f || measuredWidth == 0 || measuredHeight == 0) return
        var width = measuredWidth
        var height = measuredHeight
        // Example: given 1920x1000 at ratio 1.78, 1.92 > 1.78, so width becomes 1780. Given
        // 1000x1000, height becomes (1000 / 1.78).toInt() = 561.
        if (width.toFloat() / height > aspectRatio) width = (height * aspectRatio).toInt() else height = (width / aspectRatio).toInt()
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
