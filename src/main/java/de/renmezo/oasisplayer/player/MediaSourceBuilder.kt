/*
 * Turns a JSSource into a playable ExoPlayer MediaSource. The public buildMediaSource parses the
 * URL, maps the mime type to an ExoPlayer content type and, when DRM data is present, builds a DRM
 * session manager. It then hands off to a DASH, SmoothStreaming, HLS or progressive builder. All
 * sources share one bandwidth meter, one load error policy and a main-thread handler that delivers
 * events to eventListener. The initializer order matters: bandwidthMeter must exist before the
 * init block builds mediaDataSourceFactory, which feeds chunk loads into that meter. The meter's
 * estimate then steers the adaptive trackSelector.
 */
package de.renmezo.oasisplayer.player

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.network.NetworkUtil
import de.renmezo.oasisplayer.network.NetworkUtil.NetworkConnectionSpeedProfile
import de.renmezo.oasisplayer.utils.Lumber
import de.renmezo.oasisplayer.utils.Utils
import java.util.UUID

class MediaSourceBuilder(private val eventListener: DefaultExoPlayerListener,
                         private val context: Context) {

    companion object {
        /**
         * Initial bitrate estimate in bits per second for the UNKNOWN and MEDIUM speed profiles.
         */
        private const val DEFAULT_MAX_INITIAL_BITRATE = 800_000
        /**
         * Share of the estimated bandwidth that adaptive selection treats as usable, e.g. 0.75 ×
         * 1,500,000 leaves 1,125,000 bps for track choice.
         */
        private const val DEFAULT_BANDWIDTH_FRACTION = 0.75f
        private const val DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS = 5_000
        private const val DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 2_000
        private const val DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 10_000
        // Devices on which the DRM security level is forced down to L3
        private val needsSecurityLevelFallback = Build.VERSION.SDK_INT <= 28 && ( Utils.buildModel.startsWith("Pixel 3") || Utils.buildModel == "ONEPLUS A6013" || Utils.buildModel == "ONEPLUS A3000" )
    }

    /**
     * Posts media source and DRM events onto the main thread, so eventListener callbacks run
     * there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One bandwidth meter for the media data sources and, through the player that gets it with
     * trackSelector, for the adaptive track selection.
     */
    internal val bandwidthMeter: DefaultBandwidthMeter = createBandwidthMeter()
    internal val trackSelector = createAdaptiveTrackSelector()
    /**
     * Assigned in the init block, after bandwidthMeter has been initialized.
     */
    private val mediaDataSourceFactory: DataSource.Factory

    private val loadErrorHandlingPolicy = CustomLoadErrorHandlingPolicy()

    /**
     * Seeds the meter with a starting estimate picked from the current network speed profile, so
     * the first track choice fits the connection before any transfer has been measured.
     */
    private fun createBandwidthMeter(): DefaultBandwidthMeter {
        val networkConnectionInfo = NetworkUtil.getNetworkConnectionInfo(context)
        val adaptedDefaultMaxInitialBitrate = when(networkConnectionInfo.speedProfile) {
            NetworkConnectionSpeedProfile.UNSUPPORTED_TOO_LOW -> 100_000
            NetworkConnectionSpeedProfile.LOW -> 100_000
            NetworkConnectionSpeedProfile.UNKNOWN -> DEFAULT_MAX_INITIAL_BITRATE
            NetworkConnectionSpeedProfile.MEDIUM -> DEFAULT_MAX_INITIAL_BITRATE
            // A HIGH profile starts at 1,500,000 bps, so with the 0.75 fraction the first adaptive
            // pick can use tracks up to about 1,125,000 bps.
            NetworkConnectionSpeedProfile.HIGH -> 1_500_000
            NetworkConnectionSpeedProfile.ULTRA_HIGH -> 30_000_000
        }
        Lumber.d("networkConnectionInfo : $networkConnectionInfo")
        Lumber.d("adaptedDefaultMaxInitialBitrate : $adaptedDefaultMaxInitialBitrate")

        return DefaultBandwidthMeter.Builder(context)
               .setInitialBitrateEstimate(adaptedDefaultMaxInitialBitrate.toLong())
               .build()
    }

    init {
        mediaDataSourceFactory = buildDataSourceFactory(bandwidthMeter)
    }

    /**
     * Any OasisError thrown here carries the PLAYBACK_DRM type: a missing license URL is thrown
     * directly, and UnsupportedDrmException from the DRM setup is wrapped. Without DRM data the
     * manager stays null and the source is built unprotected.
     */
    fun buildMediaSource(jsSource: JSSource): MediaSource {
        val uri = Uri.parse(jsSource.url)
        val videoType = mimeTypeToExoVideoType(jsSource.mimetype)
        var drmSessionManager: DrmSessionManager? = null

        jsSource.drm?.let {
            try {
                // A DRM type other than Widevine or PlayReady gives C.UUID_NIL, which is still
                // passed on to buildDrmSessionManager.
                val drmUUID = getDrmUUID(it)
                val licenseUrl = it.getContainer()?.licenseUrl
                    ?: throw OasisError(OasisErrorType.PLAYBACK_DRM, message = "Missing license URL")

                drmSessionManager = buildDrmSessionManager(drmUUID, licenseUrl)
            } catch (e: UnsupportedDrmException) {
                throw OasisError(OasisErrorType.PLAYBACK_DRM, cause = e)
            }
        }

        return buildMediaSource(uri, videoType, drmSessionManager)
    }

    /**
     * Dispatches on the content type; TYPE_OTHER sources get a progressive source, which is built
     * without any DRM manager.
     */
    private fun buildMediaSource(uri: Uri, @C.ContentType type: Int, drmSessionManager: DrmSessionManager?) = when (type) {
        C.TYPE_DASH -> buildDashMediaSource(uri, drmSessionManager)
        C.TYPE_SS -> buildSmoothStreamingMediaSource(uri, drmSessionManager)
        C.TYPE_HLS -> buildHlsMediaSource(uri, drmSessionManager)
        C.TYPE_OTHER -> buildExtractorMediaSource(uri)
        else -> throw IllegalStateException("Unsupported type: $type")
    }

    /**
     * The manifest is fetched through a separate HTTP factory with no bandwidth meter, so only
     * chunk downloads through mediaDataSourceFactory feed the bandwidth estimate.
     */
    private fun buildSmoothStreamingMediaSource(uri: Uri, drmSessionManager: DrmSessionManager?) =
            SsMediaSource.Factory(DefaultSsChunkSource.Factory(mediaDataSourceFactory), buildHttpDataSourceFactory(null))
                    .apply {
                        setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        if (drmSessionManager != null) {
                            setDrmSessionManager(drmSessionManager)
                        }
                    }
                    .createMediaSource(uri)
                    .apply { addEventListener(mainHandler, eventListener); addDrmEventListener(mainHandler, eventListener) }

    /**
     * As with SmoothStreaming, the manifest loads bypass the bandwidth meter while segment loads
     * go through mediaDataSourceFactory.
     */
    private fun buildDashMediaSource(uri: Uri, drmSessionManager: DrmSessionManager?) =
            DashMediaSource.Factory(DefaultDashChunkSource.Factory(mediaDataSourceFactory), buildHttpDataSourceFactory(null))
                    .apply {
                        setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        if (drmSessionManager != null) {
                            setDrmSessionManager(drmSessionManager)
                        }
                    }
                    .createMediaSource(uri)
                    .apply { addEventListener(mainHandler, eventListener); addDrmEventListener(mainHandler, eventListener) }

    /**
     * Playlists and segments both load through mediaDataSourceFactory, so both feed the shared
     * bandwidth meter.
     */
    private fun buildHlsMediaSource(uri: Uri, drmSessionManager: DrmSessionManager?) =
            HlsMediaSource.Factory(DefaultHlsDataSourceFactory(mediaDataSourceFactory))
                    .apply {
                        setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        if (drmSessionManager != null) {
                            setDrmSessionManager(drmSessionManager)
                        }
                    }
                    .createMediaSource(uri)
                    .apply { addEventListener(mainHandler, eventListener); addDrmEventListener(mainHandler, eventListener) }

    /**
     * Registers no DRM event listener, since no DRM manager is set for progressive sources.
     */
    private fun buildExtractorMediaSource(uri: Uri) =
            ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .apply {
                        setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                    }
                    .createMediaSource(uri)
                    .apply { addEventListener(mainHandler, eventListener) }

    @C.ContentType
    private fun mimeTypeToExoVideoType(mimeType: String?): Int {
        return mimeType
            ?.let { VideoProtocol.fromMimeType(it) }
            ?.let {
                when (it) {
                    VideoProtocol.DASH -> C.TYPE_DASH
                    VideoProtocol.HLS -> C.TYPE_HLS
                    VideoProtocol.SMOOTH_STREAMING -> C.TYPE_SS
                    else -> C.TYPE_OTHER
                }
            } ?: C.TYPE_OTHER
    }

    private fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter): DataSource.Factory {
        // Local files and other non-HTTP URIs are served by DefaultDataSourceFactory; HTTP traffic
        // goes through the wrapped factory, which reports transfers to the meter.
        return DefaultDataSourceFactory(context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter))
    }

    /**
     * Passing null creates a factory whose transfers are not measured; it is used for manifests
     * and license requests. Each call creates a new factory with the same user agent.
     */
    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): HttpDataSource.Factory {
        val userAgent = Util.getUserAgent(context, "oasis-native-android")
        return DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)
    }

    private fun createAdaptiveTrackSelector(): DefaultTrackSelector {
        // Argument order follows the factory's signature: min duration before raising quality, max
        // duration before lowering it, min buffer kept after discarding, then the bandwidth
        // fraction.
        val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory(
                DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
                DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
                DEFAULT_BANDWIDTH_FRACTION
        )

        // Text tracks are not auto-selected merely because they carry the default flag.
        val parameters = DefaultTrackSelector.Parameters.getDefaults(context).buildUpon()
                .setDisabledTextTrackSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()

        return DefaultTrackSelector(parameters, adaptiveTrackSelectionFactory)
    }

    @Throws(UnsupportedDrmException::class)
    fun buildDrmSessionManager(uuid: UUID, licenseUrl: String): DrmSessionManager {
        val drmCallback = HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(null))
        return DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, ExoMediaDrm.Provider { providedUUID ->
            FrameworkMediaDrm.newInstance(providedUUID).apply {
                if (needsSecurityLevelFallback) {
                    setPropertyString("securityLevel", "L3")
                }
            }
        }).build(drmCallback)
    }

    private fun getDrmUUID(drm: JSSource.Drm) = when (DrmType.fromJsSourceDrm(drm)) {
        DrmType.WIDEVINE -> C.WIDEVINE_UUID
        DrmType.PLAYREADY -> C.PLAYREADY_UUID
        else -> C.UUID_NIL
    }
}
