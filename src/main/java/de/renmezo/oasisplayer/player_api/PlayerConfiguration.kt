/*
 * Immutable player settings: a required config id plus optional flags, each with a default.
 */
package de.renmezo.oasisplayer.player_api

data class PlayerConfiguration @JvmOverloads constructor(
    val configId: String,
    val isOpenMeasurementTrackingEnabled: Boolean = true,
    val forceMinBandwidth: Boolean = false,
    val adSchedulerType: AdSchedulerType = AdSchedulerType.SOM_SDK
) {
    enum class AdSchedulerType { SOM_SDK, AD_URL }
}
