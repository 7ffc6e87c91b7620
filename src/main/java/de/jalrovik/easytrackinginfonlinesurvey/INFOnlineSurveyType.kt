/*
 * Selects the survey flavor: ivwSurvey gets country "de" and oewaSurvey gets "at".
 */
package de.jalrovik.easytrackinginfonlinesurvey

enum class INFOnlineSurveyType {
    ivwSurvey,
    oewaSurvey
}
