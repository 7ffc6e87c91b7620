/*
 * Adapts an AdSchedulerInterface to AdSchedulerJSInterface. Each call starts a coroutine in the
 * given scope and parses the JSON strings of its arguments into a ContentResource or string-keyed
 * maps. It then awaits the suspending implementation and wraps the returned map in a
 * JsonObjectWrapper. Any failure goes to Lumber.e and is rethrown, so the Deferred completes with
 * that exception.
 */
package de.renmezo.oasisplayer.player

import com.google.gson.GsonBuilder
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.utils.Lumber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class AdSchedulerWrapper(private val scope: CoroutineScope, private val adSchedulerImpl: AdSchedulerInterface) : AdSchedulerJSInterface {


    override fun get(contentResource: JsonObjectWrapper, cursor: JsonObjectWrapper): Deferred<JsonObjectWrapper> {
        return scope.async {
            return@async try {
                val _contentResource = ContentResource.fromJson(contentResource.jsonString)
                        ?: throw Exception("Cannot parse contentResource")
                // Gson turns JSON numbers in a map into Doubles, so {"offset": 3} reaches the
                // implementation as offset = 3.0. A null parse result, as from a JSON null,
                // reaches the throw.
                val _cursor = GSON.fromJson<Any>(cursor.jsonString, Map::class.java) as? Map<String, Any?>
                        ?: throw Exception("Cannot parse cursor")
                val adSchedule = adSchedulerImpl.get(_contentResource, _cursor)
                JsonObjectWrapper(adSchedule)
            } catch (e: Exception) {
                Lumber.e("AdSchedulerWrapper error in AdScheduler.get: $e")
                // Rethrowing makes the exception the Deferred's outcome, so a caller awaiting it
                // sees the failure.
                throw e
            }
        }
    }

    override fun update(currentAdSchedule: JsonObjectWrapper, event: JsonObjectWrapper, currentPlayerState: JsonObjectWrapper): Deferred<JsonObjectWrapper> {
        return scope.async {
            // A fresh default Gson is used here instead of the shared GSON used by get, so no
            // settings on GSON apply to these three parses.
            val gson = GsonBuilder().create()
            return@async try {
                val _currentAdSchedule = gson.fromJson<Any>(currentAdSchedule.jsonString, Map::class.java) as? Map<String, Any?>
                        ?: throw Exception("Cannot parse currentAdSchedule")
                val _event = gson.fromJson<Any>(event.jsonString, Map::class.java) as? Map<String, Any?>
                        ?: throw Exception("Cannot parse event")
                val _currentPlayerState = gson.fromJson<Any>(currentPlayerState.jsonString, Map::class.java) as? Map<String, Any?>
                        ?: throw Exception("Cannot parse currentPlayerState")
                val adSchedule = adSchedulerImpl.update(_currentAdSchedule, _event, _currentPlayerState)
                JsonObjectWrapper(adSchedule)
            } catch (e: Exception) {
                Lumber.e("AdSchedulerWrapper error in AdScheduler.update: $e")
                throw e
            }
        }
    }
}
