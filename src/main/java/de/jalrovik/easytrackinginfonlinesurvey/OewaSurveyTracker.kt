/*
 * Tracker preset to oewaSurvey, and so to country "at", using the default factory.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import android.content.Context

class OewaSurveyTracker(context: Context) : INFOnlineSurveyTracker(INFOnlineSurveyType.oewaSurvey, INFOnlineSurveyFactoryDefault(context))
