/*
 * Declares how a tracker obtains a survey wrapper for an offer ID and country code.
 */
package de.jalrovik.easytrackinginfonlinesurvey

interface INFOnlineSurveyFactory {
    fun getINFOnline(offerId : String, countryCode : String)  : INFOnlineSurveyWrapper
}
