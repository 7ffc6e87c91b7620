package de.jalrovik.easytracking.infonline

import android.content.Context

/**
 * IVWTracker
 *
 * A tracker implementation for the [IVW SDK -- INFOnline Version](https://i2.ioam.de/document.php?book=mpulse_onboarding_android).
 *
 * ### Enabling the IVW Tracker
 *
 * To enable this tracker, send an {@link de.jalrovik.easytracking.EnableTracker} command
 * referencing the IVW tracker as well as some configuration data:
 *
 * ```
 * {
 *     "type": "enableTracker",
 *     "data": {
 *         "tracker": "IVW",
 *         "debugLoggingEnabled": true,
 *         "offerId": "987654"
 *     }
 * }
 * ```
 *
 * #### Tracker specific configuration data
 *
 * - `offerId`: The INFOnline offer id that shall be used for tracking.
 *
 * ### Tracking IVW events
 *
 * The IVW tracker supports the following tracker specific events:
 *
 * - [trackViewEvent]: To send an IVW View event
 * - [trackVideoEvent]: To track video specific events.
 */
class IVWTracker(context: Context):
        INFOnlineTracker(INFOnlineType.ivw, INFOnlineFactoryDefault(context))
