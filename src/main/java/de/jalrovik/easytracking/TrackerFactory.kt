/*
 * Builds a tracker from a provider identifier: a known identifier maps to a fully qualified class
 * name that is loaded by reflection, and any other identifier gets an SDKLessTracker.
 */
package de.jalrovik.easytracking

import android.content.Context

val easyTrackerIdentifierToClassName = mapOf(
        "googleAnalytics" to "de.jalrovik.easytracking.googleanalytics.GoogleAnalyticsTracker",
        "ivw" to "de.jalrovik.easytracking.infonline.IVWTracker",
        "oewa" to "de.jalrovik.easytracking.infonline.OewaTracker",
        "mixpanel" to "de.jalrovik.easytracking.mixpanel.MixpanelTracker",
        "nielsen" to "de.jalrovik.easytracking.nielsen.NielsenTracker",
        "sensic" to "de.jalrovik.easytracking.sensic.SensicTracker",
        "ivwSurvey" to "de.jalrovik.easytrackinginfonlinesurvey.IVWSurveyTracker",
        "oewaSurvey" to "de.jalrovik.easytrackinginfonlinesurvey.OewaSurveyTracker",
        "nurago" to "de.jalrovik.easytracking.nurago.NuragoTracker")

fun createEasyTracker(identifier: String, context: Context) : EasyTrackerInterface {
    val className = easyTrackerIdentifierToClassName[identifier]

    if (className != null) {
        // Each listed class needs a public constructor taking a Context, such as
        // GoogleAnalyticsTracker's secondary one; Class.forName throws if the class is not on the
        // classpath.
        val trackerClass = Class.forName(className)

        val constructor = trackerClass.getConstructor(Context::class.java)
        return constructor.newInstance(context.applicationContext) as EasyTrackerInterface
    } else {
        return SDKLessTracker(identifier)
    }
}
