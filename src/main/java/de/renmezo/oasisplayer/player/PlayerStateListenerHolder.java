/*
 * Fans out each PlayerStateListener callback to every listener in the inherited callbacks set. One
 * holder can be handed to the player while any number of listeners subscribe through add and
 * remove. Each method passes its arguments through unchanged, in the set's iteration order.
 * Because the set is a CopyOnWriteArraySet, each dispatch iterates a snapshot: a listener added or
 * removed during a callback is only seen on the next dispatch, and no
 * ConcurrentModificationException arises.
 */
package de.renmezo.oasisplayer.player;

import com.google.android.exoplayer2.Format;

import de.renmezo.oasisplayer.error.OasisError;
import de.renmezo.oasisplayer.utils.CallbackHolder;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Forwards every PlayerStateListener callback to all registered listeners,
 * so that the "PlayerStateListener" can have multiple subscribers.
 */
class PlayerStateListenerHolder extends CallbackHolder<PlayerInterface.PlayerStateListener> implements PlayerInterface.PlayerStateListener {
    /**
     * Stored with null replaced by an empty string, so the field itself is never null.
     */
    private final String playerName;

    PlayerStateListenerHolder(final String playerName) {
        this.playerName = (playerName == null) ? "" : playerName;
    }

    @Override
    public void onTextTracksUpdated(final List<Subtitle> subtitles) {
        // An exception thrown by one listener ends the loop, so listeners later in the iteration
        // do not receive that update.
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onTextTracksUpdated(subtitles);
        }
    }

    @Override
    public void onPlayerEvent(final PlayerInterface.PlayerEvent playerEvent) {
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onPlayerEvent(playerEvent);
        }
    }

    @Override
    public void onContentSet(final JSSource jsSource) {
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onContentSet(jsSource);
        }
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height) {
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onVideoInputFormatChanged(final Format format) {
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onVideoInputFormatChanged(format);
        }
    }

    @Override
    public void onVolumeChanged(final float oldVolume,
                                final boolean oldMuteState,
                                final String reason) {
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onVolumeChanged(oldVolume, oldMuteState, reason);
        }
    }

    @Override
    public void onSeekTo(final long from,
                         final long to) {
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onSeekTo(from, to);
        }
    }

    @Override
    public void onSeekTo(final Date from,
                         final Date to) {
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onSeekTo(from, to);
        }
    }

    @Override
    public void onMetadataReceived(final String metaDataSchemeId, final Map<String, ?> metaDataProperties) {
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onMetadataReceived(metaDataSchemeId, metaDataProperties);
        }
    }

    @Override
    public void onError(final OasisError error) {
        // Errors are forwarded like any other event; the holder neither records nor filters them.
        for (PlayerInterface.PlayerStateListener playerStateListener : callbacks) {
            playerStateListener.onError(error);
        }
    }
}
