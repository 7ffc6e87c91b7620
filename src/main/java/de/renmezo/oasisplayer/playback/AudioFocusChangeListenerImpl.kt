package de.renmezo.oasisplayer.playback

import android.media.AudioManager

import de.renmezo.oasisplayer.utils.Lumber

import java.lang.ref.WeakReference

/**
 * Implementation of [AudioManager.OnAudioFocusChangeListener]
 *
 * This listener can be added to the AudioManager's request for audio focus
 * to implement audio focus behavior
 */
internal class AudioFocusChangeListenerImpl(playback: Playback):AudioManager.OnAudioFocusChangeListener{

    /**
     * Weak reference back to the playback, so the listener does not keep it alive
     */
    private val weakPlayback: WeakReference<Playback> = WeakReference(playback)
    /**
     * Whether the player was playing when audio focus was lost, so playback
     * resumes when focus is gained again
     */
    private var shouldPlayOnFocusGain = false

    /**
     * handle audio focus loss / gain and continue playback accordingly
     */
    override fun onAudioFocusChange(focusChange: Int) {
        Lumber.v("Audio focus change: $focusChange")
        // If the Playback has been garbage collected, the event is ignored.
        val self = weakPlayback.get() ?: return
        // bail if playerView is already destroyed
        self.playerView ?: return
        // Focus values not listed below are ignored.
        when(focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Whether the player was playing is read before pausing, so a later gain can
                // resume it.
                shouldPlayOnFocusGain = self.videoPlayer.playWhenReady
                self.pauseWithAudioFocus()
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                self.setDucked(false)
                if(shouldPlayOnFocusGain) {
                    self.play()
                }
                // Reset so a later gain without a new loss does not resume playback.
                shouldPlayOnFocusGain = false
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Ducking keeps playback running at lower volume; AUDIOFOCUS_GAIN undoes it.
                self.setDucked(true)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                shouldPlayOnFocusGain = self.videoPlayer.playWhenReady
                self.pauseWithAudioFocus()
            }
        }
    }
}
