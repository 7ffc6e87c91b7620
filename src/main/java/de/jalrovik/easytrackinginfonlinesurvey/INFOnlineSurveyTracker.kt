/*
 * Turns tracker commands into INFOnline survey invitations. The survey type's name and the offerId
 * key go to BaseTracker. Enabling with an offerId creates a wrapper through the factory and stores
 * it in sdkWrapper. Later showSurvey commands go to that wrapper. Commands that arrive before a
 * successful enable are ignored.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.EasyTrackerActivityProvider
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.TrackerCommand

open class INFOnlineSurveyTracker(private val sessionType: INFOnlineSurveyType, private val factory : INFOnlineSurveyFactory) : BaseTracker(
    sessionType.name,
    setOf(
        "offerId",
    )
) {
    override val sdkVersion = SDKVersion.version

    /**
     * Null until doEnable has stored a wrapper, or when sdkWrapper holds a wrapper of another
     * kind.
     */
    private val tracker : INFOnlineSurveyWrapper? get() = sdkWrapper as? INFOnlineSurveyWrapper

    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        // If the config has no offerId, sdkWrapper is left unchanged.
        enableConfig["offerId"]?.let { offerId ->
            val countryCode = if(sessionType == INFOnlineSurveyType.ivwSurvey) "de" else "at"
            sdkWrapper = factory.getINFOnline(offerId, countryCode)
        }
    }

    override fun processTrackerCommand(command: TrackerCommand) {
        tracker?.let {
            // Command types other than showSurvey are silently dropped.
            when (command.type) {
                INFOnlineSurveyCommandType.showSurvey -> processShowSurvey()
            }
        }
    }

    private fun processShowSurvey() {
        // Throws when no activity is current, because the survey invitation has to be attached to
        // one.
        val activity = EasyTrackerActivityProvider.currentActivity ?: throw  EasyTrackerError.GeneralError("INFOnlineSurvey requires an activity!")

        tracker?.showSurvey(activity)
    }
}
