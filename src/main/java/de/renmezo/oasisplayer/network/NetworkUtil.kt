/*
 * Reads the device's active network from the system connectivity and telephony services and
 * reduces it to a coarse connection class, a speed profile, a type name and a carrier name.
 * getNetworkConnectionInfo is the only public entry point, and it combines four private helpers.
 * Each helper queries the system service on its own, so the four values are read at separate
 * moments. The class keeps no state between calls.
 */
package de.renmezo.oasisplayer.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

@Suppress("unused", "MemberVisibilityCanBePrivate")
class NetworkUtil {

    /**
     * A snapshot built only by getNetworkConnectionInfo. mobileCarrier is null when the telephony
     * service cannot be obtained as a TelephonyManager.
     */
    data class NetworkConnectionInfo(
        val networkClass: NetworkConnectionClass,
        val speedProfile: NetworkConnectionSpeedProfile,
        val networkTypeName : String,
        val mobileCarrier: String?
    )

    /**
     * NOT_CONNECTED comes only from getNetworkClass, when there is no connected active network.
     * The speed profile reports the same case as UNKNOWN.
     */
    enum class NetworkConnectionClass {
        NOT_CONNECTED,
        NETWORK_CLASS_UNKNOWN,
        NETWORK_CLASS_2_G,
        NETWORK_CLASS_3_G,
        NETWORK_CLASS_4_G,
        NETWORK_CLASS_WIFI,
        NETWORK_CLASS_ETHERNET
    }

    enum class NetworkConnectionSpeedProfile {
        UNKNOWN,
        UNSUPPORTED_TOO_LOW,
        LOW,
        MEDIUM,
        HIGH,
        ULTRA_HIGH,
    }

    companion object {
        /**
         * Returns an object, that holds information about the currently active network connection
         *
         * @param context Application context.
         * @return The information about active network connection
         */
        fun getNetworkConnectionInfo(context: Context) = NetworkConnectionInfo(getNetworkClass(context), getNetworkSpeedProfile(context), getNetworkTypeName(context), getMobileNetworkCarrier(context))

        /**
         * Unlike the class and speed helpers, this one does not check isConnected, so an active
         * network that is still connecting is already named. Any type other than wifi, ethernet or
         * mobile keeps "UNAVAILABLE". Mobile uses the platform's subtype name, such as "LTE",
         * instead of a fixed string.
         */
        private fun getNetworkTypeName(context: Context) = context.getSystemService(Context.CONNECTIVITY_SERVICE).let {
            var netName = "UNAVAILABLE"
            if (it is ConnectivityManager) {
                val activeNetwork: NetworkInfo? = it.activeNetworkInfo
                if (activeNetwork != null) {
                    if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                        netName = "WIFI"
                    } else if (activeNetwork.type == ConnectivityManager.TYPE_ETHERNET) {
                        netName = "ETHERNET"
                    } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                        netName = activeNetwork.subtypeName
                    }
                }
            }
            netName
        }

        /**
         * Every branch below overwrites the initial value, so UNKNOWN here is never returned
         * unchanged.
         */
        private fun getNetworkClass(context: Context): NetworkConnectionClass {
            var result = NetworkConnectionClass.NETWORK_CLASS_UNKNOWN
            // A safe cast yields null instead of throwing, and a null manager then falls through
            // to NOT_CONNECTED.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val activeNetwork = cm?.activeNetworkInfo
            // Comparing with true treats a null network the same as a disconnected one.
            if (activeNetwork?.isConnected == true) {
                result = if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    NetworkConnectionClass.NETWORK_CLASS_WIFI
                } else if (activeNetwork.type == ConnectivityManager.TYPE_ETHERNET) {
                    NetworkConnectionClass.NETWORK_CLASS_ETHERNET
                } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                    // The subtype is a TelephonyManager network type code, which is mapped to a
                    // generation class.
                    getMobileNetworkClass(activeNetwork.subtype)
                } else {
                    NetworkConnectionClass.NETWORK_CLASS_UNKNOWN
                }
            } else {
                result = NetworkConnectionClass.NOT_CONNECTED
            }
            return result
        }

        /**
         * Maps a mobile subtype code to a generation. For example, NETWORK_TYPE_EDGE gives 2G and
         * NETWORK_TYPE_LTE gives 4G. Any code not listed, including newer 5G codes, gives
         * NETWORK_CLASS_UNKNOWN.
         */
        private fun getMobileNetworkClass(networkType: Int): NetworkConnectionClass {
            return when (networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_IDEN -> NetworkConnectionClass.NETWORK_CLASS_2_G

                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_UMTS -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_LTE -> NetworkConnectionClass.NETWORK_CLASS_4_G

                else -> NetworkConnectionClass.NETWORK_CLASS_UNKNOWN
            }
        }

        /**
         * When there is no connected network, result stays UNKNOWN rather than reporting a
         * disconnected state.
         */
        private fun getNetworkSpeedProfile(context: Context): NetworkConnectionSpeedProfile {
            var result = NetworkConnectionSpeedProfile.UNKNOWN
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val activeNetwork = cm?.activeNetworkInfo
            if (activeNetwork?.isConnected == true) {
                result = if (activeNetwork.type == ConnectivityManager.TYPE_WIFI ||
                    activeNetwork.type == ConnectivityManager.TYPE_ETHERNET) {
                    // On WIFI or ETHERNET in most cases the speeds will be ultra high
                    NetworkConnectionSpeedProfile.ULTRA_HIGH
                } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                    // This mapping does not follow the generation mapping. CDMA and IDEN are 2G in
                    // getMobileNetworkClass but UNSUPPORTED_TOO_LOW here, while 1xRTT, also 2G, is
                    // LOW. HSPAP is 3G but ULTRA_HIGH, the same as LTE. EHRPD and EVDO_B are 3G
                    // but HIGH. Unlisted subtypes fall to UNKNOWN.
                    when(activeNetwork.subtype) {
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkConnectionSpeedProfile.LOW
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_HSPA -> NetworkConnectionSpeedProfile.MEDIUM
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_IDEN -> NetworkConnectionSpeedProfile.UNSUPPORTED_TOO_LOW
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA -> NetworkConnectionSpeedProfile.HIGH
                        TelephonyManager.NETWORK_TYPE_LTE,
                        TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkConnectionSpeedProfile.ULTRA_HIGH
                        else -> NetworkConnectionSpeedProfile.UNKNOWN
                    }
                } else {
                    NetworkConnectionSpeedProfile.UNKNOWN
                }
            }
            return result
        }


        /**
         * Returns null when the telephony service is missing or is not a TelephonyManager.
         * Otherwise it passes on the operator name as the platform reports it.
         */
        private fun getMobileNetworkCarrier(context: Context): String? {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return manager?.networkOperatorName
        }
    }

}
