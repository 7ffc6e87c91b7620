/*
 * Event callback that acts only on etSessionIdUpdate events. It passes on the payload's value
 * entry if that entry is a String, and null otherwise.
 */
package de.jalrovik.easytracking

public open class ETSessionIdListener(private val onEmitted: (String?) -> Void?) : ((String, Map<String, Any?>?) -> Unit) {
    override fun invoke(eventName: String, payload: Map<String, Any?>?) {
        if ("etSessionIdUpdate" == eventName) {
            onEmitted(payload?.get("value") as? String)
        }
    }
}
