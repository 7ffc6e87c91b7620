/*
 * Shows a fixed list of Recommendation items in a RecyclerView, inflating one recommendation_item
 * row per item and filling its title, subtitle, duration, age tag and thumbnail when bound. The
 * first row hands its progress bar to setTimerProgressBar and the other rows hide theirs. Each
 * holder loads thumbnails in coroutines on its own MainScope, and a new load first waits for the
 * previous one to be cancelled. Tapping a row passes that row's Recommendation to callback.
 */
package de.renmezo.oasisplayer.oasisui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.ImageViewUtils
import de.renmezo.oasisplayer.oasisui.OasisFormatter

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class RecommendationAdapter(
        val items: List<Recommendation>,
        private val setTimerProgressBar: (ProgressBar) -> Unit,
        val callback: (Recommendation) -> Unit) : RecyclerView.Adapter<RecommendationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view is inflated with attachToRoot false because the RecyclerView attaches row views
        // itself.
        val vh = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recommendation_item, parent, false))
        return vh
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // only the first item shows the countdown timer
        holder.bind(items[position], position == 0, setTimerProgressBar, callback)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the latest thumbnail load for this holder, so a rebind can cancel it.
         */
        private var job: Job? = null
        private val title:          TextView    = view.findViewById(R.id.title)
        private val subtitle:       TextView    = view.findViewById(R.id.subtitle)
        private val duration:       TextView    = view.findViewById(R.id.duration)
        private val ageRestriction: TextView    = view.findViewById(R.id.ageRestrictionTag)
        private val thumbnail:      ImageView   = view.findViewById(R.id.thumbnail)
        private val countDownProgressBar: ProgressBar = view.findViewById(R.id.playTimer)
        /**
         * Each holder has its own scope, so its image jobs run on the main thread.
         */
        private val mainScope = MainScope()

        /**
         * Every optional field sets its view's visibility in both branches, because a recycled
         * holder still shows the values of the item it was last bound to.
         */
        fun bind(recommendation: Recommendation, animate: Boolean, setTimerProgressBar: (ProgressBar) -> Unit, callback: (Recommendation) -> Unit) {
            if (animate) {
                setTimerProgressBar(countDownProgressBar)
            } else {
                countDownProgressBar.visibility = View.GONE
            }
            title.text = recommendation.title
            val recSubtitle = recommendation.subtitle
            if (recSubtitle != null) {
                // With a subtitle the title is limited to one line; without one it gets two lines.
                title.setSingleLine()
                subtitle.text = recSubtitle
                subtitle.visibility = View.VISIBLE
            } else {
                title.setLines(2)
                subtitle.visibility = View.GONE
            }
            val recDuration = recommendation.duration
            if(recDuration != null) {
                duration.visibility = View.VISIBLE
                duration.text = OasisFormatter.formatTimeForVOD(recDuration.toDouble())
            } else {
                duration.visibility = View.GONE
            }
            val recAgeRestriction = recommendation.ageRestriction
            if (recAgeRestriction != null) {
                ageRestriction.visibility = View.VISIBLE
                ageRestriction.text = recAgeRestriction.toInt().toString()
            } else {
                ageRestriction.visibility = View.GONE
            }
            if (recommendation.thumbnailUrl != null) {
                // cancel a previous image load before starting the new one
                val oldJob = job
                // The old job is kept in a local before job is overwritten. The new coroutine
                // waits for it to finish cancelling, so two fetches never write into the same
                // thumbnail at once.
                job = mainScope.launch {
                    oldJob?.cancelAndJoin()
                    ImageViewUtils.fetchImage(recommendation.thumbnailUrl, thumbnail, false)
                }
            } else {
                // Without a URL a previous load is cancelled and the image cleared, so the previous
                // item's thumbnail does not stay visible.
                job?.cancel()
                ImageViewUtils.clearImage(thumbnail)
            }
            // The listener is replaced on each bind, so a tap reports the item currently bound to
            // the row and not one the holder showed earlier.
            view.setOnClickListener {
                callback(recommendation)
            }
        }
    }
}
