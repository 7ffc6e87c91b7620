/*
 * Contract the tracker keeps in sdkWrapper and calls to show a survey.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import android.app.Activity

import de.jalrovik.easytracking.SDKWrapper

interface INFOnlineSurveyWrapper : SDKWrapper {

    fun showSurvey(activity: Activity)

}
