/*
 * Bundles one player configuration: a required id and tracking settings, with source-fetcher, Open
 * Measurement and Conviva parts left null when absent.
 */
package de.renmezo.oasisplayer.config.model

data class Configuration(internal val id: String,
                         val tracking: Tracking,
                         var sourceFetcherConfiguration: String? = null,
                         val openMeasurementConfiguration: OpenMeasurementConfiguration? = null,
                         val convivaConfiguration: ConvivaConfiguration? = null) {

    /**
     * String keys naming each constructor property, one per property.
     */
    companion object ConfigurationKeys {
        const val idKey = "id"
        const val trackingKey = "tracking"
        const val sourceFetcherConfigurationKey = "source-fetcher"
        const val openMeasurementConfigurationKey = "omsdkTracking"
        const val convivaConfigurationKey = "convivajs"
    }
}
