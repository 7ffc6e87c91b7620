/*
 * Turns bridge commands for the googleAnalytics provider into calls on a GoogleAnalyticsWrapper.
 * Enabling with an account creates the wrapper through the injected factory and stores it as
 * sdkWrapper. Later commands are dropped while the tracker is disabled or no wrapper is set, and
 * are otherwise dispatched by type. Command data has string keys and loosely typed values, so
 * custom dimensions and metrics are converted to index-keyed maps before the wrapper sees them.
 */
package de.jalrovik.easytracking.googleanalytics

import android.content.Context
import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.TrackerCommand

class GoogleAnalyticsTracker(private val wrapperFactory: GoogleAnalyticsWrapperFactory) : BaseTracker("googleAnalytics", setOf("account")) {

    companion object {
        const val ACTION_KEY = "action"
        const val CATEGORY_KEY = "category"
        const val LABEL_KEY = "label"
        const val CUSTOM_DIMENSIONS_KEY = "customDimensions"
        const val CUSTOM_METRICS_KEY = "customMetrics"
        const val SCREENNAME_KEY = "screenName"
        const val CUSTOM_PARAM_SCREENNAME = "screenName"

    }
    /**
     * This is the constructor that createEasyTracker's reflective lookup finds, because that
     * lookup asks for a constructor taking a Context.
     */
    constructor(context: Context) : this(GASDKFactory(context))

    override val sdkVersion: String = SDKVersion.version

    private fun getTracker() : GoogleAnalyticsWrapper? {
        return sdkWrapper as? GoogleAnalyticsWrapper
    }

    /**
     * Without an account nothing changes; with one, doDisable runs while the old wrapper is still
     * set, and then a new wrapper is built with the current debug flag.
     */
    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        val account = enableConfig["account"]

        if (account != null) {
            doDisable()

            sdkWrapper = wrapperFactory.getGAWrapper(account, isDebug)
        }
    }

    override fun processTrackerCommand(command: TrackerCommand) {
        // Returns silently when disabled, so an unknown type only throws while the tracker is
        // enabled.
        if (!isEnabled) return

        when (command.type) {
            GoogleAnalyticsCommandType.sendPageview -> {
                processPageViewCommand(command)
            }
            GoogleAnalyticsCommandType.sendEvent -> {
                processEventCommand(command)
            }
            else -> command.throwUnknown()
        }
    }

    private fun processPageViewCommand(command: TrackerCommand) {
        // The wrapper check comes first, so when no wrapper is set a command without a screen name
        // is ignored rather than throwing.
        val tracker = getTracker() ?: return

        val screenName = command.requireData<String>(SCREENNAME_KEY) {
            "Google Analytics page view event does not contain a screen name."
        }

        val customDimensions = command.get(CUSTOM_DIMENSIONS_KEY) as? Map<String, Any>

        val convertedDimensions = convertCustomDimensions(customDimensions)

        tracker.screenView(screenName, convertedDimensions)
    }

    private fun processEventCommand(command: TrackerCommand) {
        val tracker = getTracker() ?: return

        val category = command.requireData<String>(CATEGORY_KEY) {
            "Google Analytics event does not contain a category"
        }
        val action = command.requireData<String>(ACTION_KEY) {
            "Google Analytics event does not contain an action"
        }
        val label = command.get(LABEL_KEY) as? String
        val customDimensions = command.get(CUSTOM_DIMENSIONS_KEY) as? Map<String, Any>
        val convertedCustomDimensions = convertCustomDimensions(customDimensions)
        val customMetrics = command.get(CUSTOM_METRICS_KEY) as? Map<String, Any>
        val convertedCustomMetrics = convertCustomMetrics(customMetrics)
        val screenName = command.get(SCREENNAME_KEY) as? String
        tracker.event(category, action, label, convertedCustomDimensions, convertedCustomMetrics, screenName)
    }

    /**
     * Null input gives null; otherwise only entries whose key parses as an Int and whose value is
     * a String are kept, e.g. {"1": "de", "x": "a", "2": 7} becomes {1: "de"}.
     */
    private fun convertCustomDimensions(dimension: Map<String, Any>?) : Map<Int, String>? {
        if (dimension == null) return null

        val result = mutableMapOf<Int, String>()

        dimension.forEach { (keyString, value) ->
            keyString.toIntOrNull()?.let { key ->
                if (value is String) {
                    result[key] = value
                }
            }
        }

        return result
    }

    private fun convertCustomMetrics(metrics: Map<String, Any>?) : Map<Int, Float>? {
        if (metrics == null) return null

        val result = mutableMapOf<Int, Float>()

        // Only Int values are kept and widened to Float, e.g. {"3": 5, "4": 2.5, "y": 1} becomes
        // {3: 5.0}.
        metrics.forEach { (keyString, value) ->
            keyString.toIntOrNull()?.let { key ->
                if (value is Int) {
                    result[key] = value.toFloat()
                }
            }
        }

        return result
    }
}
