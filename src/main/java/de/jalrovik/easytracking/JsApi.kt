/*
 * Declares the calls native code makes into the tracking script: setup with a URL, enabling,
 * setting context, tracking pages, events and media, and a suspending query for the session id.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface

interface JsApi: NativeToJsInterface {
    fun setup(url: String)
    fun enable(payload: JsonObjectWrapper)
    fun enableWithVendorList(vendorList: JsonObjectWrapper, attConsent: Any?, tcfString: String?)
    fun setContext(payload: JsonObjectWrapper)
    fun trackPage(payload: JsonObjectWrapper)
    fun trackEvent(eventName: String, payload: JsonObjectWrapper)
    fun trackMedia(eventName: String, payload: JsonObjectWrapper)
    suspend fun getSessionId(): String
}
