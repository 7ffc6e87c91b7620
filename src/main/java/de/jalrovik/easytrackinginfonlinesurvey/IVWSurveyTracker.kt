/*
 * Tracker preset to ivwSurvey, and so to country "de", using the default factory.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import android.content.Context

class IVWSurveyTracker(context: Context) : INFOnlineSurveyTracker(INFOnlineSurveyType.ivwSurvey, INFOnlineSurveyFactoryDefault(context))
