/*
 * Builds a function that returns a fresh DeviceModel on each call. App version, build number and
 * the model string are read once, when the function is created. Each invocation copies that base
 * model with the current display size, connectivity type and advertising ID.
 */
package de.jalrovik.easytracking

import android.content.Context
import android.os.Build
import java.lang.reflect.Modifier

internal fun createAndroidDeviceModelProvider(context: Context): () -> DeviceModel {
    var appVersion: String?
    var appBuildNumber: String?
    try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        appVersion = packageInfo.versionName
        appBuildNumber =try {
            packageInfo.versionCode.toString()
        } catch (t: Throwable) {
            null
        }
    }catch (t: Throwable) {
        appVersion = null
        appBuildNumber = null
    }

    val connectivityProvider = AndroidConnectivityProvider(context)
    val advertisingIdProvider = AndroidAdvertisingIdProvider(context)
    // The name of the VERSION_CODES field whose value is the SDK level.
    val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL} ${Build.VERSION.RELEASE} ${Build.VERSION_CODES::class.java.fields.firstOrNull { Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }?.name}"
    val deviceModelStatic = DeviceModel(deviceModel, appVersion, appBuildNumber)


    return {
        val displayMetrics = context.resources.displayMetrics
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        deviceModelStatic.copy(
                connectivityType = connectivityProvider.getConnectivityType(),
                displayHeight = height,
                displayWidth = width,
                advertisingId = advertisingIdProvider.getAdvertisingId()
        )
    }
}
