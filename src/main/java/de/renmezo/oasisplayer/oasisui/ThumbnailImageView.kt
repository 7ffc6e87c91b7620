/*
 * Builds a vertical preview: a card holding an image, with a centred timestamp label below it.
 * SeekBarView creates it, sets the card's elevation and corner radius, and then fills the image
 * and label during a drag. clearImage empties the image but keeps the label text.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import de.renmezo.oasisplayer.R

/**
 * View that shows a preview thumbnail picture with a label.
 */
internal class ThumbnailImageView(context: Context) : LinearLayout(context) {

    private val imageView: ImageView
    private val timestampLabel: TextView

    private val imageCardContainer: CardView

    init {
        // With clipping off, children may draw into the side padding.
        clipToPadding = false
        orientation = LinearLayout.VERTICAL
        setPadding(resources.getDimension(R.dimen.base_padding).toInt(), 0, resources.getDimension(R.dimen.base_padding).toInt(), 0)

        timestampLabel = TextView(context).apply {
            setTextColor(resources.getColor(R.color.timeline_label_primary))
            // setTextSize reads the value as sp, so the pixel dimension is divided by density. For
            // example, 24 px at density 2 gives 12.
            setTextSize(resources.getDimension(R.dimen.timestamp_text_size) / resources.displayMetrics.density)
            gravity = Gravity.CENTER
            setPadding(0, resources.getDimension(R.dimen.half_padding).toInt(), 0, 0)
        }

        imageCardContainer = CardView(context)

        imageView = ImageView(context).apply {
            // Keeps the bitmap's aspect ratio, so the card's height follows the fixed preview
            // width.
            adjustViewBounds = true
        }

        imageCardContainer.apply {
            setCardBackgroundColor(resources.getColor(R.color.black))
            addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        // The card is added before the label, so in the vertical layout the timestamp sits under
        // the image.
        addView(imageCardContainer)
        addView(timestampLabel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTimestamp(string: String) {
        timestampLabel.text = string
    }

    fun setCardElevation(elevation: Float) {
        imageCardContainer.cardElevation = elevation
    }

    fun setRadius(cornerRadius: Float){
        imageCardContainer.radius = cornerRadius
    }

    fun clearImage() {
        imageView.setImageDrawable(null)
    }

    fun setImageBitmap(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }
}
