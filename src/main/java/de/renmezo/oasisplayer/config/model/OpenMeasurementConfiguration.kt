/*
 * Open Measurement settings: enabled by default, with partner name and script URL defaulting to
 * null.
 */
package de.renmezo.oasisplayer.config.model

data class OpenMeasurementConfiguration(var isEnabled: Boolean = true,
                                        var partnerName: String? = null,
                                        var omSdkJsUrl: String? = null)
