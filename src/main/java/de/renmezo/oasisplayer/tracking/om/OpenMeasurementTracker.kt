/*
 * Drives an Open Measurement session for video ads from named JSON tracking events. Building a
 * tracker activates the SDK if no earlier tracker in the process has done so, and starts
 * downloading the OM JavaScript in the background. The first event that finds no session waits for
 * that script and starts a session with the payload's verification resources. It then runs
 * callbacks queued before the session existed, such as pending ad-view registrations and deferred
 * events. Later events become AdEvents and MediaEvents calls; completion, an error or destroy
 * finishes the session and clears it, so the next event starts a fresh one.
 */
package de.renmezo.oasisplayer.tracking.om

import android.content.Context
import android.view.View

import com.iab.omid.library.prosiebensat1digitalde.Omid
import com.iab.omid.library.prosiebensat1digitalde.adsession.AdEvents
import com.iab.omid.library.prosiebensat1digitalde.adsession.AdSession
import com.iab.omid.library.prosiebensat1digitalde.adsession.AdSessionConfiguration
import com.iab.omid.library.prosiebensat1digitalde.adsession.AdSessionContext
import com.iab.omid.library.prosiebensat1digitalde.adsession.CreativeType
import com.iab.omid.library.prosiebensat1digitalde.adsession.ErrorType
import com.iab.omid.library.prosiebensat1digitalde.adsession.ImpressionType
import com.iab.omid.library.prosiebensat1digitalde.adsession.Owner
import com.iab.omid.library.prosiebensat1digitalde.adsession.Partner
import com.iab.omid.library.prosiebensat1digitalde.adsession.VerificationScriptResource
import com.iab.omid.library.prosiebensat1digitalde.adsession.media.MediaEvents
import com.iab.omid.library.prosiebensat1digitalde.adsession.media.PlayerState
import com.iab.omid.library.prosiebensat1digitalde.adsession.media.Position
import com.iab.omid.library.prosiebensat1digitalde.adsession.media.VastProperties

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.PayloadObject
import de.renmezo.oasisplayer.ad.AdRollType
import de.renmezo.oasisplayer.ad.AdVerification
import de.renmezo.oasisplayer.ad.AdViewabilityInfo
import de.renmezo.oasisplayer.ad.ViewabilityEvent
import de.renmezo.oasisplayer.ad.ViewabilityProvider
import de.renmezo.oasisplayer.config.model.OpenMeasurementConfiguration
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.utils.Lumber

import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.Request

class OpenMeasurementTracker(context: Context, configuration: OpenMeasurementConfiguration, appVersion: String?) :
    ViewabilityProvider,
    CoroutineScope {

    companion object {
        /**
         * Shared by all instances, so Omid.activate runs only for the first tracker built in the
         * process.
         */
        private var activated = false
    }

    /**
     * Coroutines from track and fetchJsCodeAsync run on the main thread as children of mainJob, so
     * destroy cancels all of them.
     */
    override val coroutineContext: CoroutineContext
        get() = mainJob + Dispatchers.Main

    /**
     * A supervisor job, so a failing child such as a throwing JS download does not cancel the
     * scope and later track calls still launch.
     */
    private val mainJob = SupervisorJob()
    private val okHttpClient = NetworkClient.okHttpClient
    /**
     * Null between sessions: trackHelper sets it after startSession succeeds, and stopSession
     * clears it.
     */
    private var sessionData: SessionData? = null

    private val partner: Partner
    /**
     * Awaited by each event that finds no session; the result is null for a missing or unparsable
     * URL or an unsuccessful response.
     */
    private val jsCode: Deferred<String?>
    /**
     * Each entry runs once with the new session, then the list is cleared; entries come from
     * setAdView without a session and from events whose wait for the JS code failed.
     */
    private val sessionInitialTracking =
        mutableListOf<suspend (SessionData) -> Unit>() // functions called right after session is started

    init {
        if (!activated) {
            Omid.activate(context)
            activated = true
        }
        // Launching here relies on mainJob being initialised first, which its declaration above
        // init guarantees.
        jsCode = fetchJsCodeAsync(configuration)
        partner = Partner.createPartner(configuration.partnerName, appVersion ?: "<unknown_version>")
    }

    /**
     * Finishes the session before cancelling the job; after cancellation, coroutines that track
     * launches no longer run.
     */
    fun destroy() {
        stopSession()
        mainJob.cancel()
    }

    /**
     * With no session this does nothing; an SDK exception is only printed, not passed on.
     */
    private fun registerAdView(sessionData: SessionData?, adView: View) {
        try {
            sessionData?.adSession?.registerAdView(adView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setAdView(adView: View) {
        Lumber.d("Setting OM ad view...")
        val sessionData = sessionData
        if (sessionData == null) {
            // we have a race condition: we may have an adView, but no active session.
            // when session is active later, call callback with sessionData to try registering the adView again.
            val adViewRef = WeakReference(adView)
            sessionInitialTracking += { sessionData ->
                adViewRef.get()?.let { adView ->
                    registerAdView(sessionData, adView)
                }
            }
        } else {
            // there is an active session; register the adView
            registerAdView(sessionData, adView)
        }
    }

    /**
     * Works only while a session exists; unlike setAdView, nothing is queued for a later session.
     */
    fun addFriendlyObstruction(view: View) {
        try {
            sessionData?.adSession?.addFriendlyObstruction(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeFriendlyObstruction(view: View) {
        try {
            sessionData?.adSession?.removeFriendlyObstruction(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns at once and does the work in a main-thread coroutine; payload parse errors and any
     * other throwable are logged, never thrown to the caller.
     */
    override fun track(eventName: String, payload: JsonObjectWrapper) {
        Lumber.d("Attempt to track event $eventName for viewability measurement...")
        launch {
            try {
                trackHelper(eventName, payload)
            } catch (e: AdViewabilityInfo.Error.JsonPayloadError) {
                Lumber.w("Could not parse ViewabilityPayload (event: $eventName): $e")
                Lumber.v("-> payload object: ${e.payloadObject.toJsonString()}")
            } catch (e: Throwable) {
                Lumber.w("OM tracker error: $e")
            }
        }
    }

    private fun fetchJsCodeAsync(configuration: OpenMeasurementConfiguration): Deferred<String?> {
        return async { fetchJsCode(configuration) }
    }

    /**
     * Exceptions thrown by execute leave the Deferred failed, so jsCode.await() throws, and
     * trackHelper handles that the same way as a null result.
     */
    private suspend fun fetchJsCode(configuration: OpenMeasurementConfiguration): String? {
        val omSdkJsUrl = configuration.omSdkJsUrl
        if (omSdkJsUrl == null) {
            Lumber.w("WARNING: no omSdkJsUrl found in the configuration!")
            return null
        }
        val httpUrl = HttpUrl.parse(omSdkJsUrl)
        if (httpUrl == null) {
            Lumber.w("Cannot parse OM JS URL: $omSdkJsUrl")
            return null
        }
        val request =
            Request.Builder()
                .url(httpUrl)
                .method("GET", null)
                .build()
        // The blocking execute call runs on the IO dispatcher so the main thread is not held
        // during the download.
        return withContext(Dispatchers.IO) {
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                response.body()?.string()
            } else {
                Lumber.w("Could not fetch JS code: $response")
                // A failed response is closed here; on success, string() reads the body and closes
                // it.
                response.close()
                null
            }
        }
    }

    private suspend fun trackHelper(eventName: String, payload: JsonObjectWrapper) {
        // A payload that does not parse, or an unknown event name, drops the event silently.
        val payloadObject = PayloadObject.fromJsonString(payload.jsonString) ?: return
        val event = ViewabilityEvent.fromName(eventName) ?: return
        // These values are lazy, so only fields the event needs are read; parsing adUnitInfo can
        // throw JsonPayloadError, which track catches.
        val duration by lazy { payloadObject.getDouble("duration")?.toFloat() }
        val isMuted by lazy { payloadObject.getBoolean("isMuted") }
        val volume by lazy { payloadObject.getDouble("volume")?.toFloat() }
        // Any volume other than exactly zero counts as full: isMuted null with volume 0.4 gives
        // 1.0, volume 0.0 gives 0.0, and isMuted false with volume null gives 1.0.
        val playerVolume = if (isMuted != true && volume != 0.0f) 1.0f else 0.0f
        val adUnitInfo by lazy { AdViewabilityInfo.parseViewabilityPayload(payloadObject) }
        val position by lazy {
            when (adUnitInfo.adRollType) {
                AdRollType.Preroll -> Position.PREROLL
                AdRollType.Midroll -> Position.MIDROLL
                AdRollType.Postroll -> Position.POSTROLL
            }
        }
        // without a session, wait for the JS code and start one; if that fails, retry once a session exists
        val currentSessionData = sessionData
            ?: (
                try {
                    // Throwing on null sends a missing script down the same path as a failed
                    // download.
                    jsCode.await() ?: throw Exception()
                } catch (e: Throwable) {
                    // The replay runs after sessionData is assigned, so it skips this block and
                    // goes straight to handling the event.
                    sessionInitialTracking.add { trackHelper(eventName, payload) }
                    return
                }
                ).let { jsCode ->
                    // An event that waited for the JS code together with another one joins the
                    // session that the other one started.
                    sessionData ?: startSession(jsCode, adUnitInfo.adVerifications)
                }.also {
                    // Assigned before the callbacks run, so queued registrations and replayed
                    // events see the new session; a null result from startSession leaves
                    // sessionData null.
                    sessionData = it
                }?.also {
                    sessionInitialTracking.forEach { callback -> callback(it) }
                    sessionInitialTracking.clear()
                }
            ?: return
        Lumber.d("Sending tracking event $eventName for viewability measurement...")
        when (event) {
            ViewabilityEvent.AD_LOADED -> registerAdLoadEvent(position)

            // Media events
            ViewabilityEvent.AD_PAUSED -> {
                // Recording the pause lets AD_PLAYING send resume only after a pause, never on the
                // first play.
                currentSessionData.isAdPaused = true
                currentSessionData.mediaEvents.pause()
            }
            ViewabilityEvent.AD_PLAYING -> {
                if (currentSessionData.isAdPaused) {
                    currentSessionData.mediaEvents.resume()
                    currentSessionData.isAdPaused = false
                }
            }
            ViewabilityEvent.AD_SKIPPED -> currentSessionData.mediaEvents.skipped()
            // Start is reported only when the payload has a duration.
            ViewabilityEvent.AD_VIDEO_START -> duration?.let { currentSessionData.mediaEvents.start(it, playerVolume) }
            ViewabilityEvent.AD_VIDEO_COMPLETE -> {
                currentSessionData.mediaEvents.complete()
                // The session is finished after completion, so the next ad's first event starts a
                // new session with that ad's verification resources.
                stopSession()
            }
            ViewabilityEvent.AD_VIDEO_FIRST_QUARTILE -> currentSessionData.mediaEvents.firstQuartile()
            ViewabilityEvent.AD_VIDEO_MIDPOINT -> currentSessionData.mediaEvents.midpoint()
            ViewabilityEvent.AD_VIDEO_THIRD_QUARTILE -> currentSessionData.mediaEvents.thirdQuartile()
            ViewabilityEvent.AD_STALL_STARTED -> currentSessionData.mediaEvents.bufferStart()
            ViewabilityEvent.AD_STALL_ENDED -> currentSessionData.mediaEvents.bufferFinish()
            ViewabilityEvent.AD_VOLUME_CHANGE -> currentSessionData.mediaEvents.volumeChange(playerVolume)
            ViewabilityEvent.AD_SIZE_CHANGE -> {
                // A missing or false isFullscreen is reported as NORMAL.
                val isFullscreen = payloadObject.getBoolean("isFullscreen") == true
                val playerState = if (isFullscreen) PlayerState.FULLSCREEN else PlayerState.NORMAL
                currentSessionData.mediaEvents.playerStateChange(playerState)
            }

            ViewabilityEvent.AD_IMPRESSION -> currentSessionData.adEvents.impressionOccurred()
            ViewabilityEvent.AD_ERROR ->
                currentSessionData.adSession.error(
                    ErrorType.VIDEO,
                    adUnitInfo.errorMessage ?: "no message"
                ).also {
                    // Reporting the error ends the session, as completion does.
                    stopSession()
                }

            // Ignore other events
            else -> Unit
        }
    }

    private fun registerAdLoadEvent(
        position: Position
    ) {
        // The ad is described as non-skippable, with the autoplay flag set to true, at the
        // position parsed from the payload.
        val vastProperties: VastProperties =
            VastProperties.createVastPropertiesForNonSkippableMedia(true, position)
        try {
            sessionData?.adEvents?.loaded(vastProperties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startSession(jsCode: String, adVerifications: List<AdVerification>): SessionData? {
        // When called from trackHelper, a session is never already set, because the existing
        // session is used first.
        if (sessionData != null) {
            Lumber.w("Cannot start OpenMeasurement tracker session: there is already a session running!")
            return null
        }
        try {
            val verificationScriptResources: List<VerificationScriptResource> =
                adVerifications.map { adVerification ->
                    if (adVerification.vendorKey != null && adVerification.params != null) {
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            adVerification.vendorKey,
                            adVerification.url,
                            adVerification.params
                        )
                    } else {
                        VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                            adVerification.url
                        )
                    }
                }
            // A native context with the fetched JS code and no content URL or custom reference
            // data.
            val adSessionContext: AdSessionContext = AdSessionContext.createNativeAdSessionContext(
                partner,
                jsCode,
                verificationScriptResources,
                null,
                null
            )
            // Video creative with a viewable impression type; impressions and media events are
            // both owned by native code, and verification scripts are not isolated.
            val config: AdSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.VIDEO,
                ImpressionType.VIEWABLE,
                Owner.NATIVE,
                Owner.NATIVE,
                false
            )
            val adSession: AdSession = AdSession.createAdSession(config, adSessionContext)
            val adEvents: AdEvents = AdEvents.createAdEvents(adSession)
            val mediaEvents: MediaEvents = MediaEvents.createMediaEvents(adSession)
            // The event objects are created before start, and start opens the session for the
            // events that follow.
            adSession.start()
            return SessionData(adSession, adEvents, mediaEvents)
        } catch (e: Exception) {
            // Any failure is printed and null is returned, which makes trackHelper drop the
            // current event.
            e.printStackTrace()
        }
        return null
    }

    /**
     * Safe to call without a session; clearing the field lets the next event start a new one.
     */
    private fun stopSession() {
        sessionData?.adSession?.finish()
        sessionData = null
    }

    private class SessionData(
        val adSession: AdSession,
        val adEvents: AdEvents,
        val mediaEvents: MediaEvents
    ) {
        /**
         * Kept per session, so each new session starts unpaused.
         */
        var isAdPaused = false
    }
}
