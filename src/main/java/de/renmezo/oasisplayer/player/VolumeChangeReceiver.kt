/*
 * Listens for system volume-change broadcasts and reports the new level of one audio stream as a
 * fraction of its maximum. Subclasses override onSystemVolumeChanged to react. Nothing arrives
 * until register is called with a Context. The registered flag means unregister only calls
 * unregisterReceiver after a register, so it can safely run more than once.
 */
package de.renmezo.oasisplayer.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

open class VolumeChangeReceiver(val streamType: Int) : BroadcastReceiver() {
    private var registered: Boolean = false


    /**
     * Called on system volume change events.
     * Will only react on change events if the stream type matches.
     * @param volume Current stream volume as a fraction of the stream's maximum volume.
     */
    open fun onSystemVolumeChanged(volume: Float) {}

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(VOLUME_CHANGED_ACTION))
        registered = true
    }

    fun unregister(context: Context) {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == VOLUME_CHANGED_ACTION) {
            // A broadcast without the stream-type extra reads as -1.
            val changedType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1)
            if (streamType == changedType) {
                onSystemVolumeChanged(getVolume(context))
            }
        }
    }

    fun getVolume(context: Context): Float {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Divides as floats, so a stream at 5 of a 15 maximum reports about 0.333.
        return audioManager.getStreamVolume(streamType).toFloat() / audioManager.getStreamMaxVolume(streamType)
    }

    companion object {
        /**
         * The action string of the system volume broadcast; onReceive ignores any other action.
         */
        val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
        val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
        val EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE"
        val EXTRA_PREV_VOLUME_STREAM_VALUE = "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE"
    }
}
