/*
 * Registers a listener for one event name; each callback parses the payload's JSON string with
 * Gson into a map and passes it to the handler.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisplayer.json.GSON

internal class OasisCoreClientRegisterEventListener(
        private val event: OasisCoreEvent,
        private val handler: (Map<*,*>?) -> (Unit)) {

    suspend operator fun invoke(api: OasisCoreJsApi) {
        api.on(event.getEventName(), {
            val data = GSON.fromJson(it?.jsonString, Map::class.java)
            handler((data as? Map<*, *>))
        })
    }
}
