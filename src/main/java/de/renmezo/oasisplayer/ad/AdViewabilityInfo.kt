package de.renmezo.oasisplayer.ad

import de.renmezo.oasisjsbridge.PayloadObject
import java.net.URL

/**
 * The ad facts of a viewability event payload: `ad.rollName` ("preroll", "midroll", "postroll"),
 * `ad.verifications` ([{vendorKey?, url, params?}]) and `errorMessage`.
 */
class AdViewabilityInfo(
    val adRollType: AdRollType,
    val adVerifications: List<AdVerification>,
    val errorMessage: String?
) {

    sealed class Error(message: String) : Throwable(message) {
        class JsonPayloadError(val payloadObject: PayloadObject, message: String) : Error(message)
    }

    companion object {
        /** Throws [Error.JsonPayloadError] when the payload has no known roll or a verification without url. */
        fun parseViewabilityPayload(payload: PayloadObject): AdViewabilityInfo {
            val ad = payload.getObject("ad") ?: throw Error.JsonPayloadError(payload, "no `ad` object")
            val rollName = ad.getString("rollName")
            // Case does not matter: "midroll" and "Midroll" both give Midroll. A missing or
            // unlisted name throws.
            val rollType = AdRollType.values().firstOrNull { it.name.equals(rollName, ignoreCase = true) }
                ?: throw Error.JsonPayloadError(payload, "unknown roll `$rollName`")
            // A missing or non-list verifications entry gives an empty list. A single bad entry
            // fails the whole payload.
            val verifications = (ad.toMap()["verifications"] as? List<*>).orEmpty().map {
                val verification = it as? Map<*, *> ?: throw Error.JsonPayloadError(payload, "verification is not an object")
                val url = verification["url"] as? String ?: throw Error.JsonPayloadError(payload, "verification without url")
                // URL() throws MalformedURLException, not JsonPayloadError, for a url it can't
                // parse.
                AdVerification(verification["vendorKey"] as? String, URL(url), verification["params"] as? String)
            }
            return AdViewabilityInfo(rollType, verifications, payload.getString("errorMessage"))
        }
    }
}
