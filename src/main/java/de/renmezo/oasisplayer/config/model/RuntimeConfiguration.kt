/*
 * Reads the host app's label and version name from the package manager; each is computed once on
 * first access and is null when the package lookup fails.
 */
package de.renmezo.oasisplayer.config.model

import android.content.Context
import android.content.pm.PackageManager

class RuntimeConfiguration(context: Context) {

    /**
     * Both lazy blocks capture the context, keeping it referenced until each has run.
     */
    val appName: String? by lazy {
        var applicationName: String? = null
        val packageManager = context.packageManager
        try {
            // A missing package yields null rather than throwing; a styled label becomes its text.
            applicationName = packageManager.getApplicationLabel(packageManager
                        .getApplicationInfo(context.applicationInfo.packageName, 0)).toString()
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        applicationName
    }

    val appVersion: String? by lazy {
        var appVersion: String? = null
        val packageManager = context.packageManager
        try {
            // versionName is null when the manifest declares none.
            appVersion = packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        appVersion
    }

}
