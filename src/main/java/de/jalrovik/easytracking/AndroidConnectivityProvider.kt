/*
 * Maps the active network to a DeviceModel.ConnectivityType. getConnectivityType reads the active
 * NetworkInfo once per call and returns Offline when there is none or it is not connected.
 * Otherwise the network type selects Ethernet, Wifi or a mobile generation, and
 * connectionTypeBySubtype resolves the generation from the subtype. Unknown types and subtypes,
 * and a RemoteException from the system service, become Unspecified.
 */
package de.jalrovik.easytracking

import android.content.Context
import android.net.ConnectivityManager
import android.os.RemoteException
import android.telephony.TelephonyManager

internal class AndroidConnectivityProvider(val context: Context) {
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun getConnectivityType(): DeviceModel.ConnectivityType {
        try {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return DeviceModel.ConnectivityType.Offline
            if (!activeNetworkInfo.isConnected) {
                return DeviceModel.ConnectivityType.Offline
            }

            return when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_ETHERNET -> DeviceModel.ConnectivityType.Ethernet
                ConnectivityManager.TYPE_WIFI -> DeviceModel.ConnectivityType.Wifi
                ConnectivityManager.TYPE_MOBILE -> connectionTypeBySubtype(activeNetworkInfo.subtype)

                else -> DeviceModel.ConnectivityType.Unspecified
            }
        } catch (remoteException: RemoteException) {
            return DeviceModel.ConnectivityType.Unspecified
        }
    }

    /**
     * Groups telephony subtypes into three generations: the 2G-era codes map to MobileE, the EVDO
     * and HSPA-family codes to Mobile3G, and only NETWORK_TYPE_LTE to MobileLTE. Any other
     * subtype, for example NETWORK_TYPE_NR, yields Unspecified.
     */
    private fun connectionTypeBySubtype(subType: Int) = when (subType) {
        TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_IDEN,
        TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_EDGE -> DeviceModel.ConnectivityType.MobileE

        TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_EVDO_B,
        TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_EHRPD,
        TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_UMTS -> DeviceModel.ConnectivityType.Mobile3G

        TelephonyManager.NETWORK_TYPE_LTE -> DeviceModel.ConnectivityType.MobileLTE

        else -> DeviceModel.ConnectivityType.Unspecified
    }
}
