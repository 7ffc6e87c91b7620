/*
 * Assembles an OasisCoreClient from the context, player and configuration settings, and a shared
 * JsBridgeHolder, and suspends until the client's await returns. Open Measurement tracking is
 * attached only when its configuration exists and is enabled. An ad scheduler is loaded by
 * reflection from an optional plugin class unless the player uses the AD_URL scheduler type.
 */
@file:JvmName("OasisCoreClientProviderKt")

package de.renmezo.oasisplayer.player_api.environemnt

import android.content.Context
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.config.model.RuntimeConfiguration
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.player.AdSchedulerInterface
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.tracking.om.OpenMeasurementTracker

private const val REFILL_POOL_INTERVAL_SEC = 8L

internal suspend fun createOasisCoreClient(
    context: Context,
    playerConfiguration: PlayerConfiguration,
    configuration: Configuration,
    jsBridgeHolder: JsBridgeHolder
): OasisCoreClient {
    val runtimeConfiguration = RuntimeConfiguration(context)
    val openMeasurementTracker = configuration.openMeasurementConfiguration
        ?.run { if (isEnabled) this else null }
        ?.let { openMeasurementConfiguration ->
            OpenMeasurementTracker(context, openMeasurementConfiguration, runtimeConfiguration.appVersion)
        }
    val adScheduler = createAdScheduler(playerConfiguration)
    return OasisCoreClient(context, jsBridgeHolder, configuration, openMeasurementTracker, adScheduler).apply {
        await()
    }
}

private fun createAdScheduler(playerConfiguration: PlayerConfiguration): AdSchedulerInterface? {
    return if (playerConfiguration.adSchedulerType != PlayerConfiguration.AdSchedulerType.AD_URL) {
        try {
            val somPluginClass = Class.forName("de.renmezo.somplugin.SomPlugin")
            // Creates the instance through the no-arg constructor; a class that is not an
            // AdSchedulerInterface gives null, and a missing class also gives null through the
            // catch.
            somPluginClass.newInstance() as? AdSchedulerInterface
        } catch (exception: ClassNotFoundException) {
            null
        }
    } else {
        null
    }

}
