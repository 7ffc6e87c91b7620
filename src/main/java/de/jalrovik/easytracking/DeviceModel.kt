/*
 * Describes the device and app for tracking. Connectivity, display size and advertising ID default
 * to Unspecified, zero and null; the function from createAndroidDeviceModelProvider fills them on
 * each call.
 */
package de.jalrovik.easytracking

data class DeviceModel(
        val modelIdentifier: String,
        val versionString: String?,
        val buildNumber: String?,
        val connectivityType: ConnectivityType = ConnectivityType.Unspecified,
        val displayHeight: Int = 0,
        val displayWidth: Int = 0,
        val advertisingId: String? = null
) {
    enum class ConnectivityType(val stringValue: String) {
        Unspecified("not set"),
        Offline("not set"),
        Wifi("WiFi"),
        Ethernet("Ethernet"),
        MobileE("E"),
        Mobile3G("3G"),
        MobileLTE("LTE"),
    }
}
