package de.jalrovik.easytracking.infonline

import android.content.Context

/**
 * OewaTracker
 *
 * A tracker implementation for the [IVW SDK -- INFOnline Version](https://i2.ioam.de/document.php?book=mpulse_onboarding_android).
 *
 * ### Enabling the OEWA Tracker
 *
 * To enable this tracker, send an {@link de.jalrovik.easytracking.EnableTracker} command
 * referencing the OEWA tracker as well as some configuration data:
 *
 * ```
 * {
 *     "type": "enableTracker",
 *     "data": {
 *         "tracker": "OEWA",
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
 * ### Tracking OEWA events
 *
 * The OEWA tracker supports the following tracker specific events:
 *
 * - [trackViewEvent]: To send an OEWA View event
 * - [trackVideoEvent]: To track video specific events.
 */
class OewaTracker(context: Context):
        INFOnlineTracker(INFOnlineType.oewa, INFOnlineFactoryDefault(context))
