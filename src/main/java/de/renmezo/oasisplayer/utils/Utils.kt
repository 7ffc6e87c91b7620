package de.renmezo.oasisplayer.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Looper
import de.renmezo.oasisplayer.BuildConfig

/**
 * Device facts and thread checks used across the player.
 */
object Utils {

    /** The device's model, e.g. "Pixel 3". */
    val buildModel: String
        get() = Build.MODEL

    class DeviceInfo(val manufacturer: String, val model: String)

    /** The player's API may only be used on the main thread. */
    fun checkMainThread() {
        /**
         * Throws IllegalStateException when called on any thread but the main looper's.
         */
        check(Looper.myLooper() == Looper.getMainLooper()) { "The player must be used on the main thread" }
    }

    /**
     * True only for the television UI mode; desk, car or watch modes count as not TV.
     */
    fun isTV(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    fun getPlayerVersion(): String = BuildConfig.VERSION_NAME

    /**
     * context is not used; both values come straight from Build.
     */
    fun getDeviceInfo(context: Context) = DeviceInfo(Build.MANUFACTURER, Build.MODEL)

    /** The manufacturer and model, e.g. "Google Pixel 3". */
    fun getDeviceModelName(context: Context): String = getDeviceInfo(context).let { "${it.manufacturer} ${it.model}" }

    fun getOsVersion(): String = Build.VERSION.RELEASE
}
