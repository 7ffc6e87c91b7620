/*
 * Merges the ExoPlayer player-event, media-source, DRM-session and metadata listener interfaces,
 * so a single object can receive all four.
 */
package de.renmezo.oasisplayer.player;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

interface ExoPlayerListener extends Player.EventListener,
        MediaSourceEventListener,
        DrmSessionEventListener,
        MetadataOutput {
}
