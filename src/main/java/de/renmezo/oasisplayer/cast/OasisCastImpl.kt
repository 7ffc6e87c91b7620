/*
 * Connects the Cast framework to the OasisCast interface and turns every framework event into one
 * immutable OasisCastState. At construction it registers a cast state listener and a session
 * listener on the shared CastContext. It also attaches a status callback and a progress listener
 * to the current RemoteMediaClient, moving them whenever the session changes. Each event ends in
 * updateState or a direct copy of the state, and setCurrentState stores the result and notifies
 * listeners only when it differs. cast() loads at once when connected; otherwise it parks the
 * resource in pendingContentResource, which onNewSession loads after the new session has a status.
 */
package de.renmezo.oasisplayer.cast

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.VisibleForTesting
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.isLive
import de.renmezo.oasisplayer.player_api.isVasContentResource
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject

/**
 * Keys of the custom data sent with each load request; toContentResource reads KEY_CONTENT_ID and
 * KEY_CONTENT_TYPE back to rebuild what the receiver is playing.
 */
private const val KEY_COUNTRY = "country"

private const val KEY_CONTENT_ID = "contentId"
private const val KEY_CONTENT_RESOURCE_EXTRA_SUBTITLE = "subtitle"
private const val KEY_CONTENT_TYPE = "magContentType"
private const val VALUE_CONTENT_TYPE_LIVE = "live"

internal class OasisCastImpl(
    context: Context,
    private val configuration: OasisCastConfiguration
) : OasisCast {
    /**
     * Only the application context is kept, so this long-lived object never holds on to an
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private val context = context.applicationContext
    /**
     * A copy-on-write set lets a listener add or remove listeners while setCurrentState iterates,
     * and adding the same lambda twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<(OasisCastState) -> Unit>()

    override val isChromecastFeatureEnabled: Boolean = true
    override var currentState = OasisCastState()
        private set

    private val castContext: CastContext
    private var remoteMediaClient: RemoteMediaClient? = null
    /**
     * Holds at most one resource: a later cast() overwrites an earlier pending one, and
     * onNewSession loads it once and then clears it.
     */
    internal var pendingContentResource: ContentResource? = null

    private val castStateListener = object : CastStateListener {
        override fun onCastStateChanged(newState: Int) {
            updateState()
        }
    }

    /**
     * Maps session lifecycle callbacks onto sessionState; resuming, start or resume failures and
     * suspension are ignored, so sessionState keeps its previous value in those cases.
     */
    private val sessionManagerListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarting(castSession: CastSession) {
            setCurrentState(
                currentState.copy(sessionState = OasisCastSessionState.Starting)
            )
        }

        override fun onSessionStarted(castSession: CastSession, sessionId: String) {
            setCurrentState(
                currentState.copy(sessionState = OasisCastSessionState.Started)
            )
            // Runs after sessionState becomes Started, so the updateState inside onNewSession no
            // longer reports NotAvailable because of the session state.
            onNewSession(castSession)
        }

        override fun onSessionResuming(castSession: CastSession?, sessionId: String?) {
            // ignore
        }

        override fun onSessionResumed(castSession: CastSession, wasSuspended: Boolean) {
            setCurrentState(
                currentState.copy(sessionState = OasisCastSessionState.Resumed)
            )
            onNewSession(castSession)
        }

        // If the session has no remote media client, nothing happens and any pending resource
        // stays queued.
        fun onNewSession(castSession: CastSession) {
            castSession.remoteMediaClient?.let { remoteMediaClient ->

                setRemoteMediaClient(remoteMediaClient)

                // Refreshes the state first so connection and playback reflect the new session,
                // then loads the pending resource exactly once.
                val onStatusAvailable = {
                    updateState()

                    pendingContentResource?.let { contentResource ->
                        cast(remoteMediaClient, contentResource)
                        pendingContentResource = null
                    }
                }

                /*
                 * Request the status first when the remote media client has none yet.
                 */
                if (remoteMediaClient.mediaStatus == null) {
                    // The callback runs whatever the result of the status request, so the pending
                    // resource is loaded even if the request fails.
                    remoteMediaClient.requestStatus().setResultCallback(object :
                        ResultCallback<RemoteMediaClient.MediaChannelResult> {
                        override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                            onStatusAvailable()
                        }
                    })
                } else {
                    onStatusAvailable()
                }
            }
        }

        override fun onSessionEnding(castSession: CastSession) {
            // The old client is detached before the Ending state is published, so it sends no more
            // status or progress updates into this object.
            setRemoteMediaClient(null)
            setCurrentState(
                currentState.copy(sessionState = OasisCastSessionState.Ending)
            )
        }

        override fun onSessionResumeFailed(castSession: CastSession?, error: Int) {
            // ignore
        }

        override fun onSessionStartFailed(castSession: CastSession?, error: Int) {
            // ignore
        }

        override fun onSessionEnded(castSession: CastSession?, error: Int) {
            // Resets every field except connectionState to its default with Ended, then moves to
            // NoSession, so listeners see both steps in that order.
            setCurrentState(OasisCastState(
                sessionState = OasisCastSessionState.Ended,
                connectionState = currentState.connectionState
            ))
            setCurrentState(
                currentState.copy(sessionState = OasisCastSessionState.NoSession)
            )
        }

        override fun onSessionSuspended(castSession: CastSession, reason: Int) {
            // ignore
        }
    }

    /**
     * Status and metadata changes both trigger a full recomputation through updateState.
     */
    private val remoteMediaClientCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            updateState()
        }

        override fun onMetadataUpdated() {
            updateState()
        }
    }

    /*
     * Keeps position and duration of the current playback up to date.
     */
    private val remoteMediaClientProgressListener = object : RemoteMediaClient.ProgressListener {
        // Only refines an existing Playback and never creates one; for example, 90500 ms of
        // progress and 3600000 ms of duration become position 90.5 and duration 3600.0.
        override fun onProgressUpdated(progressMs: Long, durationMs: Long) {
            val nowPlaying = currentState.nowPlaying ?: return

            if (nowPlaying.contentResource.isLive()) {
                // Progress of live content isn't tracked.
                return
            }

            setCurrentState(
                currentState.copy(
                    mediaInfo = nowPlaying.copy(
                        position = progressMs.toSeconds(),
                        duration = durationMs.toSeconds()
                    )
                )
            )
        }
    }

    init {
        // OasisCastOptionsProvider reads this static configuration when getSharedInstance builds
        // the CastContext, so it has to be assigned first.
        OasisCastOptionsProvider.configuration = configuration
        castContext = CastContext.getSharedInstance(context)
        // Picks up the client of a session that was already running before this object was
        // created.
        setRemoteMediaClient(castContext.sessionManager.currentCastSession?.remoteMediaClient)

        castContext.addCastStateListener(castStateListener)
        castContext.sessionManager.addSessionManagerListener(
            sessionManagerListener,
            CastSession::class.java
        )

        // Computes the initial state so that listeners added later get an accurate first callback.
        updateState()
    }

    @VisibleForTesting
    internal fun setCurrentState(value: OasisCastState) {
        // The new value is always stored, but listeners run only when it differs from the old one.
        val shouldNotify = currentState != value
        currentState = value
        if (shouldNotify) listeners.forEach { it(value) }
    }

    @VisibleForTesting
    internal fun setRemoteMediaClient(value: RemoteMediaClient?) {
        // Detaches callbacks from the previous client before attaching them to the new one;
        // passing null only detaches.
        val oldRemoteMediaClient = remoteMediaClient
        remoteMediaClient = value

        oldRemoteMediaClient?.let {
            it.unregisterCallback(remoteMediaClientCallback)
            it.removeProgressListener(remoteMediaClientProgressListener)
        }

        remoteMediaClient?.let {
            it.registerCallback(remoteMediaClientCallback)
            it.addProgressListener(remoteMediaClientProgressListener, PROGRESS_UPDATE_INTERVAL)
        }
    }

    private fun getConnectionState(): OasisCastConnectionState {
        // Any cast state outside the four mapped ones is reported as NotConnected.
        return when (castContext.castState) {
            CastState.NO_DEVICES_AVAILABLE -> OasisCastConnectionState.NoDeviceAvailable
            CastState.NOT_CONNECTED -> OasisCastConnectionState.NotConnected
            CastState.CONNECTING -> OasisCastConnectionState.Connecting
            CastState.CONNECTED -> OasisCastConnectionState.Connected
            else -> OasisCastConnectionState.NotConnected
        }
    }

    /**
     * Returns milliseconds, and 0 when there is no client, nothing playing in the previous state,
     * or live content.
     */
    private fun getCurrentPosition(): Long {
        return remoteMediaClient?.let {
            val nowPlaying = currentState.nowPlaying ?: return 0
            if (nowPlaying.contentResource.isLive()) return 0

            it.approximateStreamPosition
        } ?: 0
    }

    override fun setupChromecastButton(mediaRouteButton: MediaRouteButton) {
        CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton)
    }

    override fun setupChromecastMenuItem(menu: Menu, itemId: Int) {
        CastButtonFactory.setUpMediaRouteButton(context, menu, itemId)
    }

    override fun showIntroductoryOverlay(
        activity: Activity,
        mediaRouteButton: MediaRouteButton,
        singleTime: Boolean
    ) {
        // Both overlay overloads build the same overlay and differ only in the anchor view;
        // setSingleTime limits the overlay to being shown once.
        val introductoryOverlayBuilder: IntroductoryOverlay.Builder =
            IntroductoryOverlay.Builder(activity, mediaRouteButton)
                .setOverlayColor(R.color.oasis_cast_overlay_color)
                .setTitleText(R.string.oasis_cast_introductory_overlay_title)
        if (singleTime) {
            introductoryOverlayBuilder.setSingleTime()
        }
        introductoryOverlayBuilder.build().show()
    }

    override fun showIntroductoryOverlay(
        activity: Activity,
        menuItem: MenuItem,
        singleTime: Boolean
    ) {
        val introductoryOverlayBuilder: IntroductoryOverlay.Builder =
            IntroductoryOverlay.Builder(activity, menuItem)
                .setOverlayColor(R.color.oasis_cast_overlay_color)
                .setTitleText(R.string.oasis_cast_introductory_overlay_title)
        if (singleTime) {
            introductoryOverlayBuilder.setSingleTime()
        }
        introductoryOverlayBuilder.build().show()
    }

    override fun cast(contentResource: ContentResource) {
        // Throws IllegalArgumentException for any resource that is not a VAS resource.
        require(contentResource.isVasContentResource()) { "Chromecast only supports VAS content resources." }

        val client = remoteMediaClient
        // Loads only when a client exists and the last computed connectionState is Connected;
        // otherwise the resource waits for the next started or resumed session.
        if (client != null && currentState.connectionState == OasisCastConnectionState.Connected) {
            cast(client, contentResource)
        } else {
            pendingContentResource = contentResource
        }
    }

    override fun play() {
        // Playback commands are silently dropped when no client is attached.
        remoteMediaClient?.play()
    }

    override fun pause() {
        remoteMediaClient?.pause()
    }

    override fun stop() {
        remoteMediaClient?.pause()
    }

    override fun seekTo(seekPosition: Double) {
        remoteMediaClient?.let {
            // Converts seconds to milliseconds, for example 12.5 to 12500.
            val milliseconds = seekPosition.toMilliseconds()
            val seekOptions = MediaSeekOptions.Builder().setPosition(milliseconds).build()

            it.seek(seekOptions)
        }
    }

    @VisibleForTesting
    internal fun cast(client: RemoteMediaClient, contentResource: ContentResource) {
        // The content id goes into the URI, and the whole resource travels in custom data so that
        // toContentResource can rebuild it from the receiver's status.
        val mediaInfo = MediaInfo.Builder("vas://${contentResource.id}")
            .setStreamType(if (contentResource.isLive()) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/mp4")
            .setCustomData(contentResource.toCustomData(configuration.country))
            .build()

        // The start time comes from the resource position, with null meaning 0; for example, 42.0
        // seconds becomes 42000 ms, and playback starts automatically.
        val mediaLoadRequestData =
            MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setCurrentTime((contentResource.position ?: 0.0).toMilliseconds())
                .setAutoplay(true)
                .build()

        // On failure, other than the one ignored status code, the error is added to the state;
        // updateState keeps it only while connected and nothing is playing.
        client.load(mediaLoadRequestData)?.setResultCallback(object :
            ResultCallback<RemoteMediaClient.MediaChannelResult> {
            override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                val status = result.status
                // Status code 2103 is not reported as an error.
                if (status.isSuccess || status.statusCode == 2103) return

                setCurrentState(
                    currentState.copy(
                        error = OasisError(
                            OasisErrorType.CHROMECAST, status.statusCode,
                            CastStatusCodes.getStatusCodeString(status.statusCode)
                        )
                    )
                )
            }
        })
    }

    @VisibleForTesting
    internal fun updateState() {
        val mediaInfo = remoteMediaClient?.mediaStatus?.mediaInfo
        val nowPlaying = mediaInfo?.toContentResource()
        val deviceName = castContext.sessionManager?.currentCastSession?.castDevice?.friendlyName
        val activePlaybackState = when (remoteMediaClient?.playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> OasisCastPlaybackState.Playing
            MediaStatus.PLAYER_STATE_PAUSED -> OasisCastPlaybackState.Paused
            MediaStatus.PLAYER_STATE_BUFFERING -> OasisCastPlaybackState.Buffering
            MediaStatus.PLAYER_STATE_LOADING -> OasisCastPlaybackState.Loading
            MediaStatus.PLAYER_STATE_IDLE -> OasisCastPlaybackState.Idle
            else -> OasisCastPlaybackState.Unknown
        }

        val idleReason = when (remoteMediaClient?.idleReason) {
            MediaStatus.IDLE_REASON_FINISHED -> OasisCastIdleReason.Finished
            MediaStatus.IDLE_REASON_CANCELED -> OasisCastIdleReason.Canceled
            MediaStatus.IDLE_REASON_INTERRUPTED -> OasisCastIdleReason.Interrupted
            MediaStatus.IDLE_REASON_ERROR -> OasisCastIdleReason.Error
            else -> OasisCastIdleReason.None
        }

        // sessionState is owned by the session listener; updateState reads it but never changes
        // it.
        val sessionState = currentState.sessionState
        val nowPlayingAlternative: OasisCastMediaInfo =
            when {
                // The order of these checks matters: a missing or starting session wins over
                // everything else, Idle gives NoPlayback, and unreadable custom data gives
                // NotAvailable. For example, a PLAYING status whose custom data has no contentId
                // gives NotAvailable.
                sessionState == OasisCastSessionState.NoSession ||
                    sessionState == OasisCastSessionState.Starting ||
                    sessionState == OasisCastSessionState.Ended -> OasisCastMediaInfo.NotAvailable
                activePlaybackState == OasisCastPlaybackState.Idle -> OasisCastMediaInfo.NoPlayback
                // In the last branch mediaInfo cannot be null, because nowPlaying was derived from
                // it.
                nowPlaying == null -> OasisCastMediaInfo.NotAvailable
                else -> OasisCastMediaInfo.Playback(
                    contentResource = nowPlaying,
                    position = getCurrentPosition().toSeconds(),
                    duration = mediaInfo!!.streamDuration.toSeconds()
                )
            }

        // The error is cleared unless the condition below keeps the previous one.
        var error: OasisError? = null

        /*
         * The current error is only kept while connected and nothing is playing.
         */
        if (nowPlayingAlternative !is OasisCastMediaInfo.Playback &&
            getConnectionState() == OasisCastConnectionState.Connected) {
            error = currentState.error
        }

        setCurrentState(currentState.copy(
            mediaInfo = nowPlayingAlternative,
            connectionState = getConnectionState(),
            playbackState = activePlaybackState,
            idleReason = idleReason,
            friendlyDeviceName = deviceName,
            error = error
        ))
    }

    /**
     * The new listener is called with the current state before it is added, so it gets one call
     * even when nothing changes.
     */
    override fun addListener(listener: (state: OasisCastState) -> Unit) {
        listener(currentState)
        listeners.add(listener)
    }

    override fun removeListener(listener: (state: OasisCastState) -> Unit) {
        listeners.remove(listener)
    }

    /**
     * Starts from the resource's own JSON and adds the content id, a live marker and the country.
     * It then removes sources, position, thumbnails and tracking; the position is sent separately
     * as the load start time.
     */
    private fun ContentResource.toCustomData(country: Country) = JSONObject(toJsonString()).apply {
        put(KEY_CONTENT_ID, id)

        if (isLive()) put(KEY_CONTENT_TYPE, VALUE_CONTENT_TYPE_LIVE)

        put(KEY_COUNTRY, country.countryCode)

        remove("sources")
        remove("position")
        remove("thumbnails")
        remove("tracking")
    }

    /**
     * Returns null when there is no custom data or the content id is empty. Otherwise it fills id,
     * contentType ("live" or "vod"), title, subtitle and poster from the metadata, but only where
     * the JSON lacks them.
     */
    private fun MediaInfo.toContentResource(): ContentResource? {
        val customJsonObject = customData ?: return null

        val id = customJsonObject.optString(KEY_CONTENT_ID)
            .ifEmpty { null } ?: return null
        val magContentType = customJsonObject.optString(KEY_CONTENT_TYPE)
        val isLive = magContentType == VALUE_CONTENT_TYPE_LIVE
        val title = metadata?.getString(MediaMetadata.KEY_TITLE)
        val subtitle = metadata?.getString(MediaMetadata.KEY_SUBTITLE)
        val poster = metadata?.images?.firstOrNull()?.url?.toString()

        if (!customJsonObject.has("id")) customJsonObject.put("id", id)
        if (!customJsonObject.has("contentType")) customJsonObject.put(
            "contentType",
            if (isLive) VALUE_CONTENT_TYPE_LIVE else "vod"
        )
        if (!customJsonObject.has("title") && title != null) customJsonObject.put(
            "title",
            title
        )
        if (!customJsonObject.has("subtitle") && subtitle != null) customJsonObject.put(
            "subtitle",
            subtitle
        )
        if (!customJsonObject.has("poster") && poster != null) customJsonObject.put(
            "poster",
            poster
        )

        return ContentResource.fromJson(customData.toString())
    }

    /**
     * For example, 1500 ms becomes 1.5 seconds, and 1.0009 seconds becomes 1000 ms because the
     * fraction is truncated.
     */
    private fun Long.toSeconds() = if (this == 0L) 0.0 else toDouble() / 1000
    private fun Double.toMilliseconds() = (this * 1000).toLong()

    companion object {
        // The progress listener interval in milliseconds, so position updates come about once per
        // second.
        private const val PROGRESS_UPDATE_INTERVAL = 1000L
    }
}
