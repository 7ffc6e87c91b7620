/*
 * Key strings for device and app details: model, versions, screen size with its width and height,
 * connection type, advertising ID and screen name.
 */
package de.jalrovik.easytracking

object ETConstKey {
    const val deviceModel = "deviceModel"
    const val appShortVersion = "appVersion"
    const val appBuildNumber = "appBuildNumber"
    const val sdkVersions = "sdkVersions"
    const val screenSize = "currentScreenSize"
    const val connectionType = "connectionType"
    const val width = "width"
    const val height = "height"
    const val advertisingId = "advertisingId"
    const val screenName = "screenName"
}
