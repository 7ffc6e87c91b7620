/*
 * Each call returns a new INFOnlineSurvey built from the held context and the given offer ID and
 * country code, with nothing cached between calls.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import android.content.Context

internal class INFOnlineSurveyFactoryDefault(private val context: Context) : INFOnlineSurveyFactory {

    override fun getINFOnline(offerId : String, countryCode : String) : INFOnlineSurveyWrapper {
        return INFOnlineSurvey(context, offerId, countryCode)
    }
}
