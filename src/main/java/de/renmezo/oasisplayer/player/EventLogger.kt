package de.renmezo.oasisplayer.player

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import de.renmezo.oasisplayer.utils.Lumber

/**
 * Debug logger of one player: ExoPlayer's analytics event logger, also hearing the player's state
 * and metadata.
 */
class EventLogger(private val playerName: String, trackSelector: DefaultTrackSelector) :
    com.google.android.exoplayer2.util.EventLogger(trackSelector, playerName), Player.EventListener, MetadataOutput {

    /**
     * Each metadata output is logged at debug level, prefixed with the player's name so several
     * players' lines can be told apart.
     */
    override fun onMetadata(metadata: Metadata) {
        Lumber.d("$playerName metadata: $metadata")
    }
}
