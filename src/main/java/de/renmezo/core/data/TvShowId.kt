package de.renmezo.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The id for a tv show
 */
@Parcelize
data class TvShowId(val value: String) : Parcelable {

    companion object {
        /**
         * Placeholder id used where no tv show id exists.
         */
        val NULL = TvShowId("_NULL_")
    }
}
