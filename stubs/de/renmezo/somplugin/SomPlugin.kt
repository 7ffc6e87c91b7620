// Stand-in for the ad scheduling plugin (an ad service that cannot be had here): the schedule is
// plain JSON read from the ad server at the content's adUrl (runs and tests point adUrl at a local
// server), and content without adUrl gets a schedule with no rolls. The JS core reads
// {"rolls": [{"rollName": "preroll"|"midroll"|"postroll", "position": <seconds>,
//   "ads": [{"id", "url", "mimetype", "clickThroughUrl", "verifications": [{"vendorKey", "url", "params"}]}]}]}
package de.renmezo.somplugin

import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.player.AdSchedulerInterface
import de.renmezo.oasisplayer.player_api.ContentResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

@Suppress("UNCHECKED_CAST")
class SomPlugin : AdSchedulerInterface {

    override suspend fun get(contentResource: ContentResource, cursor: Map<String, Any?>): Map<String, Any?> {
        val adUrl = contentResource.adUrl ?: return mapOf("rolls" to emptyList<Any>())
        val body = withContext(Dispatchers.IO) {
            NetworkClient.okHttpClient.newCall(Request.Builder().url(adUrl).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("The ad server answered ${response.code()}")
                response.body()!!.string()
            }
        }
        return GSON.fromJson(body, Map::class.java) as Map<String, Any?>
    }

    /** Marks the roll that [event] names ({"type": "adrollstarted"|"adrollfinished", "rollIndex"}) as started or finished. */
    override suspend fun update(currentAdSchedule: Map<String, Any?>, event: Map<String, Any?>, currentPlayerState: Map<String, Any?>): Map<String, Any?> {
        val rollIndex = (event["rollIndex"] as Number).toInt()
        val flag = if (event["type"] == "adrollstarted") "started" else "finished"
        val rolls = (currentAdSchedule["rolls"] as List<Map<String, Any?>>).mapIndexed { index, roll ->
            if (index == rollIndex) roll + (flag to true) else roll
        }
        return currentAdSchedule + ("rolls" to rolls)
    }
}
