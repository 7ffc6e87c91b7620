/*
 * Builds the CastOptions the Cast framework asks for from the static configuration that
 * OasisCastImpl assigns before creating the CastContext. The options set the receiver application,
 * the launch options and a media notification. The notification has toggle-playback and
 * stop-casting actions, and the indices 0 and 1 show both actions in the compact view. The
 * notification target and the expanded controller both use the configured activity, or
 * ExpandedControlsActivity when none is set.
 */
package de.renmezo.oasisplayer.cast

import android.content.Context
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver.ACTION_STOP_CASTING
import com.google.android.gms.cast.framework.media.MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK
import com.google.android.gms.cast.framework.media.NotificationOptions

internal class OasisCastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val notificationOptions = NotificationOptions.Builder()
            .setActions(listOf(ACTION_TOGGLE_PLAYBACK, ACTION_STOP_CASTING), intArrayOf(0, 1))
            .setSmallIconDrawableResId(configuration.smallIconDrawableResId)
            .setTargetActivityClassName(configuration.expandedActivityName ?: ExpandedControlsActivity::class.java.name)
            .build()

        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(configuration.expandedActivityName ?: ExpandedControlsActivity::class.java.name)
            .build()

        val launchOptions = LaunchOptions.Builder()
            .setAndroidReceiverCompatible(configuration.androidReceiverCompatible)
            .build()

        return CastOptions.Builder()
            .setReceiverApplicationId(configuration.receiverId)
            .setLaunchOptions(launchOptions)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null

    companion object {
        /**
         * Must be assigned before getCastOptions runs, otherwise reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var configuration: OasisCastConfiguration
    }
}
