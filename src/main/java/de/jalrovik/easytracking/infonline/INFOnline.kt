/*
 * Connects tracking calls to the INFOnline IOLSession library. Construction sets the static debug
 * flag, maps the tracker type to a session type and initializes that session, which is then kept
 * for all later calls. The view and video methods turn event-name strings into library event types
 * and log them on that session. destroy sends the logged events and then ends the session.
 */
package de.jalrovik.easytracking.infonline

import android.content.Context
import de.infonline.lib.IOLSession
import de.infonline.lib.IOLSessionPrivacySetting
import de.infonline.lib.IOLSessionType
import de.infonline.lib.IOLVideoEvent
import de.infonline.lib.IOLViewEvent

/**
 * Holds one session, fetched for the mapped type, and every tracking call and destroy acts on that
 * session.
 */
internal class INFOnline(
    context: Context,
    type: INFOnlineType,
    offerId: String,
    debug: Boolean
) : INFOnlineWrapper {

    private val session: IOLSession

    init {
        // Debug mode is a static IOLSession setting and is applied before the session is
        // initialized.
        IOLSession.setDebugModeEnabled(debug)
        // The when is an exhaustive expression over INFOnlineType, so a new enum constant fails to
        // compile here until it is mapped; ivw selects SZM and oewa selects OEWA.
        val sessionType =
            when (type) {
                INFOnlineType.ivw -> IOLSessionType.SZM
                INFOnlineType.oewa -> IOLSessionType.OEWA
            }
        // Initialization passes the offer id, false and the LIN privacy setting; the session is
        // then fetched again for the same type and stored.
        IOLSession.getSessionForType(sessionType)
            .initIOLSession(context, offerId, false, IOLSessionPrivacySetting.LIN)

        session = IOLSession.getSessionForType(sessionType)
    }

    /**
     * Acts through the static IOLSession call rather than through the held session.
     */
    override fun setDebug(debug: Boolean) {
        IOLSession.setDebugModeEnabled(debug)
    }

    /**
     * Logged events are sent before termination; reversing the order would flush a session that
     * has already been terminated.
     */
    override fun destroy() {
        this.session.sendLoggedEvents()
        this.session.terminateSession()
    }

    /**
     * Names that mapView does not recognize give null and are dropped without logging or error;
     * for example "viewEventTypeAppeared" logs an Appeared view event with the marketing code and
     * null as the third argument.
     */
    override fun trackViewEvent(marketingCode: String?, eventType: String) {
        mapView(eventType)?.let { viewType ->
            val event = IOLViewEvent(viewType, marketingCode, null)
            this.session.logEvent(event)
        }
    }

    /**
     * Unrecognized video names are dropped silently in the same way as view names.
     */
    override fun trackVideoEvent(marketingCode: String?, eventType: String) {
        mapVideo(eventType)?.let { videoType ->
            val event = IOLVideoEvent(videoType, marketingCode, null)
            this.session.logEvent(event)
        }
    }

    /**
     * Matches exact, case-sensitive names, and any other string returns null.
     */
    private fun mapView(name: String): IOLViewEvent.IOLViewEventType? {
        return when (name) {
            "viewEventTypeAppeared" -> IOLViewEvent.IOLViewEventType.Appeared
            "viewEventTypeDisappeared" -> IOLViewEvent.IOLViewEventType.Disappeared
            "viewEventTypeRefreshed" -> IOLViewEvent.IOLViewEventType.Refreshed
            else -> null
        }
    }

    /**
     * Accepts eight video names, each matched exactly, and returns null for anything else.
     */
    private fun mapVideo(name: String): IOLVideoEvent.IOLVideoEventType? {
        return when (name) {
            "videoEventTypeNext" -> IOLVideoEvent.IOLVideoEventType.Next
            "videoEventTypePlay" -> IOLVideoEvent.IOLVideoEventType.Play
            "videoEventTypeStop" -> IOLVideoEvent.IOLVideoEventType.Stop
            "videoEventTypeSeekBack" -> IOLVideoEvent.IOLVideoEventType.SeekBack
            "videoEventTypeReplay" -> IOLVideoEvent.IOLVideoEventType.Replay
            "videoEventTypeSeekForward" -> IOLVideoEvent.IOLVideoEventType.SeekForward
            "videoEventTypePause" -> IOLVideoEvent.IOLVideoEventType.Pause
            "videoEventTypePrevious" -> IOLVideoEvent.IOLVideoEventType.Previous
            else -> null
        }
    }
}
