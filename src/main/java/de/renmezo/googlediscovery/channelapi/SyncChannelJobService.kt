/*
 * Makes sure the brand's preview channel exists in the media home provider, then queues a program
 * sync job for each matching channel. The companion's schedule call queues this job. When the
 * system starts it, onStartJob injects the interactor and runs syncChannel on the io scheduler
 * through a Single. It then reports success, or a retry request, through jobFinished. The
 * disposable lets onStopJob cut off delivery of that result.
 */
package de.renmezo.googlediscovery.channelapi

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.google.android.mediahome.video.PreviewChannelHelper
import de.renmezo.magellannative.MainApplication
import de.renmezo.sat1.R
import io.jentz.winter.Winter
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import javax.inject.Inject

class SyncChannelJobService : JobService() {

  companion object {
    fun schedule(context: Context) {
      Timber.d("Scheduled channel creation.")

      val serviceName = ComponentName(context, SyncChannelJobService::class.java)
      // The job ID is fixed at 1, so scheduling again while a job is pending replaces it instead
      // of queueing a second one.
      val builder = JobInfo.Builder(1, serviceName)
      builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

      val jobSchedulerService =
          context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
      jobSchedulerService.schedule(builder.build())
    }
  }

  @Inject lateinit var interactor: ChannelSubscriptionInteractor

  private var disposable: Disposable? = null

  private val previewChannelHelper = PreviewChannelHelper(MainApplication.applicationContext())

  override fun onStartJob(jobParameters: JobParameters): Boolean {
    Timber.d("Starting channel creation job")
    // This must run before syncChannel reaches the lateinit interactor in its create branch, or
    // reading that field throws.
    Winter.graph.inject(this)

    disposable = Single.fromCallable { syncChannel() }
        .subscribeOn(Schedulers.io())
        .subscribe({ jobFinished(jobParameters, false) }, { error ->
          Timber.e(error, "Error syncing channels")
          // Passing true asks the scheduler to run the job again later.
          jobFinished(jobParameters, true)
        })

    // Returning true tells the system the work goes on in the background until jobFinished is
    // called.
    return true
  }

  override fun onStopJob(jobParameters: JobParameters): Boolean {
    disposable?.dispose()
    // Returning true asks the system to reschedule the stopped job.
    return true
  }

  private fun syncChannel() {
    // Look up the brand's channels in the content provider; create the channel if none exists,
    // then schedule a program sync for each of them.
    Timber.d("SyncChannelJobService: get channels")
    // A channel matches only if its display name equals the brand_id string resource exactly.
    val brandChannels = previewChannelHelper.allChannels
        .filter { channel ->
          channel.displayName.equals(resources.getString(R.string.brand_id))
        }

    if (!brandChannels.isEmpty()) {
      Timber.d("Already loaded default channels into the provider")
      brandChannels.forEach { channel -> scheduleSyncProgramsForPreviewChannels(channel.id) }
    } else {
      Timber.d("createChannel channels")
      val channelId = interactor.createChannel()
      scheduleSyncProgramsForPreviewChannels(channelId)
    }
  }

  private fun scheduleSyncProgramsForPreviewChannels(channelId: Long) {
    SyncProgramsJobService.schedule(applicationContext, channelId)
  }
}
