/*
 * Looks up the device advertising ID for tracking and returns null whenever none may be used.
 * getAdvertisingId picks the source by Play Services availability: the Play Services client if it
 * reports success, otherwise the values in Settings.Secure. Both paths return null when limit ad
 * tracking is on. The Play Services path also turns any thrown error into null after passing it to
 * EasyTracker.reportError.
 */
package de.jalrovik.easytracking

import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight

// For child user(Android), the Google advertising ID is zero
private const val CHILD_PROFILE_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000"

internal class AndroidAdvertisingIdProvider(val context: Context) {

    fun getAdvertisingId(): String? {
        return if (isGooglePlayServiceAvailable()) {
            advertisingIdFromPlayService()
        } else {
            advertisingIdFromSecure()
        }
    }

    /**
     * Any Throwable, including the library's refusal to run on the main thread, is reported and
     * yields null instead of propagating to the caller.
     */
    private fun advertisingIdFromPlayService() = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context)?.run {
            if (isLimitAdTrackingEnabled) {
                null
            } else {
                id
            }
        }
    } catch (throwable: Throwable) {
        EasyTracker.reportError(throwable)
        null
    }

    private fun advertisingIdFromSecure(): String? {
        val contentResolver = context.contentResolver
        val advertisingId = Settings.Secure.getString(contentResolver, "advertising_id")
        return if (advertisingId != null) {
            when {
                advertisingId == CHILD_PROFILE_ADVERTISING_ID -> null
                Settings.Secure.getInt(contentResolver, "limit_ad_tracking", 0) != 0 -> null
                else -> advertisingId
            }
        } else null
    }

    private fun isGooglePlayServiceAvailable(): Boolean {
        return GoogleApiAvailabilityLight.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }
}
