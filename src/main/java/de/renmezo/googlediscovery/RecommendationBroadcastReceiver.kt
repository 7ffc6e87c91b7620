package de.renmezo.googlediscovery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.renmezo.googlediscovery.channelapi.SyncChannelJobService

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class RecommendationBroadcastReceiver : BroadcastReceiver() {
    private var disposable: Disposable? = null

    /**
     * Any other action is ignored and does nothing.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Schedule a channel sync when the device has booted or the launcher asks to
        // initialize the programs.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED || intent.action == "com.google.android.mediahome.action.INITIALIZE_PROGRAMS") {
            Timber.d("Received broadcast %s", intent)

            // goAsync keeps the broadcast result open after onReceive returns, until finish is
            // called once the sync is scheduled.
            val pendingResult = goAsync()
            disposable = Single.fromCallable { SyncChannelJobService.schedule(context) }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // Runs on the io scheduler, after the sync was scheduled there.
                        pendingResult.finish()
                    },
                    {
                        Timber.d(it, "Error scheduling the channel sync.")
                        pendingResult.finish()
                    })
        }
    }
}
