/*
 * Provides a tracker that only logs each command and push token at verbose level and always
 * reports itself enabled; isDebug and errorCallback are stored but never read here.
 */
package de.jalrovik.easytracking

import android.util.Log

/**
 * Debug Tracker to print every command to logcat
 */
class EchoTracker(
    override val identifier: String
): EasyTrackerInterface {
    override val isEnabled: Boolean = true

    override var isDebug: Boolean = false

    override val sdkVersion: String = "1"

    override var errorCallback: ((TrackerCommand, Error) -> Unit)? = null

    override fun process(command: TrackerCommand) {
        Log.v("EasyTracker", "EchoTracker <${identifier}> received command: $command")
    }

    override fun registerDevicePushToken(token: String) {
        Log.v("EasyTracker", "EchoTracker <${identifier}> registerDevicePushToken: $token")
    }
}
