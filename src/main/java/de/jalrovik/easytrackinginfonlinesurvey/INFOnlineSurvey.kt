/*
 * Shows INFOnline in-app survey invitations: each showSurvey call builds a QdsInappWrapper for the
 * given activity and passes it the stored offer ID and country code.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import android.app.Activity
import android.content.Context

import de.infonline.android.qdslib.QdsInappWrapper

internal class INFOnlineSurvey(private val context: Context, private val offerId: String, private val countryCode: String) : INFOnlineSurveyWrapper {

    override fun showSurvey(activity: Activity) {
        // The library call runs on the UI thread, so showSurvey may be invoked from any thread.
        activity.runOnUiThread {
            QdsInappWrapper(activity).showSurveyInvitation(offerId, countryCode, true)
        }
    }
}
