/*
 * Subclasses pass as ExoPlayerListener while writing only the callbacks they use. Metadata, player
 * state, track, error, seek and load error callbacks all fall through to empty bodies otherwise.
 */
package de.renmezo.oasisplayer.player

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import java.io.IOException

/**
 * An [ExoPlayerListener] that does nothing, for subclasses to override what they need.
 */
open class DefaultExoPlayerListener : ExoPlayerListener {

    /**
     * Metadata is ignored unless overridden.
     */
    override fun onMetadata(metadata: Metadata) {}

    /**
     * Marking the override deprecated keeps Kotlin from warning on an override of a member
     * ExoPlayer has deprecated, and the same holds below.
     */
    @Deprecated("ExoPlayer 2.14 deprecates it")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

    @Deprecated("ExoPlayer 2.14 deprecates it")
    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}

    /**
     * Player errors are dropped unless a subclass overrides this.
     */
    override fun onPlayerError(error: ExoPlaybackException) {}

    @Deprecated("ExoPlayer 2.14 deprecates it")
    override fun onSeekProcessed() {}

    /**
     * Every parameter except windowIndex and wasCanceled is nullable, so overrides must handle a
     * missing period, load info, data or error.
     */
    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo?,
        mediaLoadData: MediaLoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) {}
}
