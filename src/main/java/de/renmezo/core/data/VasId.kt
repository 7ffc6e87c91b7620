/*
 * Sealed id whose subclass tells live from vod content; companion factories build live and vod
 * ids.
 */
package de.renmezo.core.data

import android.os.Parcelable

sealed class VasId : Parcelable {

    fun isVod() = this is VodVasId

    fun isLive() = this is LiveVasId

    abstract val value: String


    companion object {
        @JvmStatic
        val NULL: VasId = VodVasId("null")

        @JvmStatic
        fun liveId(id: String) = LiveVasId(id)

        @JvmStatic
        fun vodId(id: String) = VodVasId(id)
    }
}
