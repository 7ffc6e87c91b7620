/*
 * Converts a possibly null JSON payload into a payload object on each call, returning null when no
 * payload was given.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.PayloadObject
import de.renmezo.oasisjsbridge.toPayloadObject

internal class OasisCoreClientHandleOasisCoreMessagePayloadObject(private val jsonPayload: JsonObjectWrapper?) : () -> PayloadObject? {

    override fun invoke(): PayloadObject? {
        return jsonPayload?.toPayloadObject()
    }
}
