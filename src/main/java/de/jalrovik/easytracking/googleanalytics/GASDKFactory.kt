/*
 * Creates the SDK-backed Google Analytics wrapper, passing the stored Context along for each
 * account it is asked for.
 */
package de.jalrovik.easytracking.googleanalytics

import android.content.Context

class GASDKFactory(private val context: Context) : GoogleAnalyticsWrapperFactory {
    override fun getGAWrapper(account: String, debug: Boolean): GoogleAnalyticsWrapper {
        return GoogleAnalyticsSDK(context, account = account, debug = debug)
    }
}
