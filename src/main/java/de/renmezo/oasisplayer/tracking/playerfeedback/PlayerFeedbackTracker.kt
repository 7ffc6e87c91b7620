/*
 * Forwards a chosen subset of tracking events to a feedback service as HTTP GET requests. track
 * resolves the event text to a TrackingEventName and drops unknown or unsupported events. It then
 * parses the JSON payload into a map and, on an IO coroutine, flattens it with splunkEvent into
 * string query parameters. Those parameters are sent through one Retrofit service shared by all
 * instances. Each request runs synchronously inside the coroutine, so track returns without
 * waiting, and send failures are only logged.
 */
package de.renmezo.oasisplayer.tracking.playerfeedback

import android.content.Context
import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.tracking.coral.TrackerInterface
import de.renmezo.oasisplayer.tracking.model.TrackingEventName
import de.renmezo.oasisplayer.utils.Lumber
import de.renmezo.oasisplayer.utils.Utils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Only this events will be sent to player-feedback API
 */
private val supportedEvents = setOf (
    TrackingEventName.LIFECYCLE_CREATE,
    TrackingEventName.LIFECYCLE_START,
    TrackingEventName.LIFECYCLE_END,
    TrackingEventName.LIFECYCLE_ABORT,
    TrackingEventName.CONTENT_BEGIN,
    TrackingEventName.CONTENT_COMPLETE,
    TrackingEventName.POSITION_SEEK,
    TrackingEventName.AD_BEGIN,
    TrackingEventName.AD_COMPLETE,
    TrackingEventName.ERROR
)

/**
 * Sent with every request as technologyType.
 */
private const val TECHNOLOGY_TYPE = "oasis-android"

internal class PlayerFeedbackTracker(
    private val context: Context,
    private val baseUrl: String,
    private val clientName: String?
) : TrackerInterface {

    companion object {
        /**
         * Built once on first use and shared by every tracker. Each call supplies its own URL, so
         * the builder's base only serves to resolve relative ones.
         */
        private val trackingApi: TrackingApi by lazy {
            Retrofit.Builder()
                .client(NetworkClient.okHttpClient)
                .baseUrl("https://player-feedback.example/pf/")
                .build()
                .create(TrackingApi::class.java)
        }
    }

    override fun track(eventName: String, payloadJson: String) {
        // Text that names no TrackingEventName, or a kind outside supportedEvents, is dropped
        // before any parsing or network work.
        val trackingName = TrackingEventName.fromName(eventName) ?: return
        if (!isSupported(trackingName)) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val payload = GSON.fromJson<Map<String, Any>>(payloadJson, Map::class.java)
        GlobalScope.launch(Dispatchers.IO) {
            val event = splunkEvent(trackingName, payload)
            // The request goes to baseUrl with the flattened event as its query string. execute
            // blocks this IO thread until a response or an error arrives.
            val call = trackingApi.sendTrackingEvent(baseUrl, event)
            try {
                val response = call.execute()
                Lumber.d("Tracking event sent, response code: ${response.code()} ${response.message()}")
            } catch (throwable: Throwable) {
                if (!call.isCanceled) {
                    Lumber.d(throwable, "Tracking event send failed")
                }
            }
            Lumber.d("sendTrackingEvent($baseUrl, $event)")
        }
    }

    internal interface TrackingApi {
        @GET
        fun sendTrackingEvent(
            @Url url: String,
            @QueryMap requestMap: Map<String, String>
        ): Call<ResponseBody>
    }

    /**
     * Builds the query map from the event name, the optional clientName, and device and player
     * details. It then adds selected fields from the runtime, content and ad sections when
     * present. Missing keys, null values and sections that are not maps are skipped. Non-string
     * values become text through toString.
     */
    internal suspend fun splunkEvent(eventName: TrackingEventName, payload: Map<String, Any>): Map<String, String> =
        mutableMapOf<String, String>().apply {
            put("eventName", eventName.eventName)
            clientName?.let {
                put("clientName", it)
            }
            put("technologyType", TECHNOLOGY_TYPE)
            put("deviceModel", Utils.getDeviceModelName(context))
            put("deviceOsVersion", Utils.getOsVersion())
            put("playerVersion", Utils.getPlayerVersion())
            (payload["runtime"] as? Map<*, *>)?.let { runtime ->
                runtime["lifecycleId"]?.let {
                    put("lifecycleId", it.toString())
                }
                runtime["contentDeliveryNetwork"]?.let {
                    put("contentDeliveryNetwork", it.toString())
                }
                runtime["lifecycleAbortReason"]?.let {
                    put("lifecycleAbortReason", it.toString())
                }
                runtime["position"]?.let { position ->
                    (position as? Double)?.let {
                        // Two decimals with a decimal point in every locale, so for example 12.345
                        // becomes "12.35".
                        put("position", String.format(Locale.ROOT, "%.2f", it))
                    }
                }
                // Only real Booleans are sent, as "true" or "false"; any other type is skipped.
                runtime["isInFullscreen"]?.let { isInFullscreen ->
                    (isInFullscreen as? Boolean)?.let {
                        put("isInFullscreen", (if (it) "true" else "false"))
                    }
                }
                // Sent under the key error, not errorCode.
                runtime["errorCode"]?.let { errorCode ->
                    put("error", errorCode.toString())
                }
            }
            (payload["content"] as? Map<*, *>)?.let { content ->
                content["id"]?.toString()?.let {
                    // The same content id is sent twice, under id and contentId.
                    put("id",it)
                    put("contentId", it)
                }
                content["contentType"]?.let {
                    put("contentType",it.toString())
                }
                content["vasLifecycleId"]?.let {
                    put("vasLifecycleId",it.toString())
                }
            }
            (payload["ad"] as? Map<*, *>)?.let { ad ->
                ad["id"]?.let {
                    put("adId",it.toString())
                }
                ad["vmapUrl"]?.let {
                    // The ad's vmapUrl is sent as adURL.
                    put("adURL",it.toString())
                }
                ad["positionIndex"]?.let {
                    put("adPositionIndex",it.toString())
                }
                ad["rollName"]?.let {
                    put("adRollName",it.toString())
                }
            }
        }

    private fun isSupported(eventName: TrackingEventName) = supportedEvents.contains(eventName)
}
