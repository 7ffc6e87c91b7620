/*
 * Keeps one preview channel's programs in the provider in step with the programs the interactor
 * fetches. schedule queues one job per channel and carries the channel ID in the extras.
 * onStartJob reads that ID back and runs syncPrograms on the io scheduler. syncPrograms needs both
 * a stored subscription and a provider channel row. It then either publishes everything fresh or
 * diffs the stored list against the fetched one. Finally it records the resulting provider row IDs
 * with savePrograms.
 */
package de.renmezo.googlediscovery.channelapi

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import com.google.android.mediahome.video.PreviewChannel
import com.google.android.mediahome.video.PreviewChannelHelper
import com.google.android.mediahome.video.VideoContract
import de.renmezo.googlediscovery.channelapi.model.VideoProgram
import de.renmezo.magellannative.MainApplication
import io.jentz.winter.Winter
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import javax.inject.Inject

class SyncProgramsJobService : JobService() {

  companion object {
    private const val CHANNEL_JOB_ID_OFFSET = 1000

    fun schedule(context: Context, channelId: Long) {
      Timber.d("Scheduled programs sync for channel ID `$channelId`.")

      val jobSchedulerService =
          context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
      val serviceName = ComponentName(context, SyncProgramsJobService::class.java)
      val extras = PersistableBundle()
      extras.putLong("channel_id", channelId)
      // The job ID is offset by the channel ID, so channel 7 gives job 1007. Rescheduling one
      // channel replaces only that channel's pending job.
      val jobInfo = JobInfo.Builder(CHANNEL_JOB_ID_OFFSET + channelId.toInt(), serviceName)
          .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
          .setExtras(extras).build()
      jobSchedulerService.schedule(jobInfo)
    }
  }

  @Inject lateinit var interactor: ChannelSubscriptionInteractor

  private var disposable: Disposable? = null

  private val previewChannelHelper = PreviewChannelHelper(MainApplication.applicationContext())

  override fun onStartJob(jobParameters: JobParameters): Boolean {
    Winter.graph.inject(this)

    Timber.d("onStartJob(): Syncing of programs")

    // Without a channel_id extra the lookup yields -1. No work starts, and returning false tells
    // the system the job is already done.
    getChannelId(jobParameters).takeUnless { it == -1L }?.let { channelId ->
      Timber.d("onStartJob(): Syncing of programs for channel $channelId (Job ID ${jobParameters.jobId})")

      disposable = Single.fromCallable { syncPrograms(channelId) }
          .subscribeOn(Schedulers.io())
          .subscribe({ jobFinished(jobParameters, false) }, { error ->
            Timber.e(error, "Error syncing channels")
            jobFinished(jobParameters, true)
          })

      // Returning true keeps the job open until the subscriber calls jobFinished.
      return true
    }
    return false
  }

  override fun onStopJob(jobParameters: JobParameters): Boolean {
    disposable?.dispose()
    return true
  }

  private fun getChannelId(jobParameters: JobParameters): Long {
    return jobParameters.extras.getLong("channel_id", -1)
  }

  private fun syncPrograms(channelId: Long) {
    val subscription = interactor.findSubscriptionByChannelId(channelId)
    // With no stored subscription, the method returns normally, so the job counts as a success and
    // is not retried.
    if (subscription == null) {
      Timber.d("syncPrograms called with channel ID `$channelId` but subscription with this ID does not exist.")
      return
    }

    // Load the channel from the content provider
    val channelUri = VideoContract.buildChannelUri(channelId)
    // Only the first row is read. A null cursor and an empty result both leave channel null.
    val channel = contentResolver.query(channelUri, null, null, null, null)?.use { cursor ->
      if (cursor.moveToNext()) {
        return@use PreviewChannel.fromCursor(cursor)
      }
      return@use null
    }

    if (channel == null) {
      Timber.d("syncPrograms called with channel ID `$channelId` but channel with this ID does not exist.")
      return
    }
    syncPrograms(channel)
  }

  private fun syncPrograms(channel: PreviewChannel) {
    val channelId = channel.id
    Timber.d("Sync programs for channel: $channelId")

    // This read happens before the try, so a failure here skips the log below but still fails the
    // job.
    val existingPrograms = interactor.getPrograms(channelId)

    // A failure from fetching or writing is logged and passed on, so the job asks for a retry.
    try {
      val newPrograms = interactor.fetchChannelPrograms()
      // When nothing is stored, deletePrograms runs for the channel and then every fetched program
      // is published.
      if (existingPrograms.isEmpty()) {
        interactor.deletePrograms(channelId)
        createPrograms(channelId, newPrograms)
      } else {
        updatePrograms(channelId, existingPrograms, newPrograms)
      }
    } catch (e: Throwable) {
      Timber.e(e.message)
      throw e
    }
  }

  private fun createPrograms(channelId: Long, newPrograms: List<VideoProgram>) {
    // Each program is published first so that its copy can carry the provider row ID that
    // publishPreviewProgram returns.
    val videoPrograms = newPrograms.map { program ->
      val programId = insertProgram(channelId, program)
      program.copy(programId = programId)
    }
    interactor.savePrograms(channelId, videoPrograms)
  }

  private fun updatePrograms(channelId: Long,
      existingPrograms: List<VideoProgram>,
      newPrograms: List<VideoProgram>) {

    // Remove deleted programs
    val existingProgramsMap = existingPrograms.associateBy { it.id }
    val newProgramIds = newPrograms.map { it.id }.toSet()

    val deleteProgramIds = existingProgramsMap.keys - newProgramIds
    val deletedCount =
        deleteProgramIds.sumBy { id ->
          Timber.d("Delete program $id in channel $channelId")
          // The id comes from the map's own key set, so this lookup finds an entry.
          val program = existingProgramsMap[id]!!
          contentResolver.delete(VideoContract.buildPreviewProgramUri(program.programId), null, null)
        }
    Timber.d("$deletedCount programs deleted from channel $channelId")

    // Add new programs and update retained one
    val videoPrograms = newPrograms.map { program ->
      val existingProgram = existingProgramsMap[program.id]
      if (existingProgram != null) {
        val programId = existingProgram.programId
        previewChannelHelper.updatePreviewProgram(programId, program.toPreviewProgram(channelId))
        Timber.d("Updated program: $programId")
        program.copy(programId = programId)
      } else {
        val programId = insertProgram(channelId, program)
        program.copy(programId = programId)
      }
    }
    interactor.savePrograms(channelId, videoPrograms)
  }

  private fun insertProgram(channelId: Long, program: VideoProgram): Long {
    val previewProgram = program.toPreviewProgram(channelId)
    return previewChannelHelper.publishPreviewProgram(previewProgram)
  }
}
