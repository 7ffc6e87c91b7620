/*
 * Default factory that creates a new INFOnline wrapper from the stored context on every call.
 */
package de.jalrovik.easytracking.infonline

import android.content.Context

internal class INFOnlineFactoryDefault(private val context: Context) : INFOnlineFactory {
    override fun getINFOnline(
            type: INFOnlineType, offerId: String, debug: Boolean
    ): INFOnlineWrapper = INFOnline(context, type, offerId, debug)
}
