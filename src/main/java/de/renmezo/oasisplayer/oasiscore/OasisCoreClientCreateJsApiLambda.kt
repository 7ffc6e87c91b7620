/*
 * Callback for one core event: each call logs the event name at verbose level, then passes the
 * event and its possibly null payload to the client's message handler.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.utils.Lumber

internal class OasisCoreClientCreateJsApiLambda(
        private val message: OasisCoreEvent,
        private val client: OasisCoreClient,
        private val jsApi: OasisCoreJsApi) : (JsonObjectWrapper?) -> Unit {

    override fun invoke(jsonPayload: JsonObjectWrapper?) {
        Lumber.v("Got core (OasisCore) message, name = " + message.getEventName())
        client.handleOasisCoreMessage(message, jsonPayload)
    }
}
