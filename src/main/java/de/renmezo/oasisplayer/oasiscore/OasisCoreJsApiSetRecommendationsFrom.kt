/*
 * Logs a checkpoint, then converts the content resources to JSON wrappers and passes them as an
 * array to setRecommendations.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.toJsonObjectWrapperList
import de.renmezo.oasisplayer.utils.LogUtil

internal fun OasisCoreJsApi.setRecommendationsFrom(contentResources: List<ContentResource>){
    LogUtil.checkpoint("adding recommendations: $contentResources")
    setRecommendations(contentResources.toJsonObjectWrapperList().toTypedArray())
}
