/*
 * Parcelable inline wrapper for integer channel ids, where NULL uses -1 to mark a missing channel.
 */
package de.renmezo.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class ChannelId(val value: Int) : Parcelable {
    companion object {
        val NULL = ChannelId(-1)
    }
}
