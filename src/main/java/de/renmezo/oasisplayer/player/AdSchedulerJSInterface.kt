/*
 * Extends JsToNativeInterface with the same two ad scheduler operations, which take and return
 * JsonObjectWrapper values and answer with a Deferred instead of suspending.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import kotlinx.coroutines.Deferred

interface AdSchedulerJSInterface : JsToNativeInterface {
    fun get(contentResource: JsonObjectWrapper, cursor: JsonObjectWrapper): Deferred<JsonObjectWrapper>
    fun update(currentAdSchedule: JsonObjectWrapper, event: JsonObjectWrapper, currentPlayerState: JsonObjectWrapper): Deferred<JsonObjectWrapper>
}
