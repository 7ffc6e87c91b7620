/*
 * Holds the command type string that INFOnlineSurveyTracker matches to show a survey.
 */
package de.jalrovik.easytrackinginfonlinesurvey

internal object INFOnlineSurveyCommandType {
    const val showSurvey  : String = "showSurvey"
}
