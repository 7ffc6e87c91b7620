/*
 * Manages a home-screen preview channel and its programs. createChannel publishes a channel whose
 * link opens the app's deep link scheme, and fetchChannelPrograms builds up to ten programs from
 * remote video lists. savePrograms and getPrograms store and read programs per channel id in the
 * local database, while lookup and deletion go through one PreviewChannelHelper.
 */
package de.renmezo.googlediscovery.channelapi

import android.content.Context
import android.net.Uri

import com.google.android.mediahome.video.PreviewChannel
import com.google.android.mediahome.video.PreviewChannelHelper

import de.renmezo.core.data.Video
import de.renmezo.core.privacy.PersonalDataDeletable
import de.renmezo.googlediscovery.channelapi.model.VideoProgram
import de.renmezo.googlediscovery.channelapi.repository.AppRepository
import de.renmezo.sat1.R
import de.renmezo.seventv.db.AppDb

import io.jentz.winter.inject.ApplicationScope
import io.jentz.winter.inject.InjectConstructor
import io.reactivex.rxkotlin.Observables

import timber.log.Timber

@ApplicationScope
@InjectConstructor
class ChannelSubscriptionInteractor(
    private val context: Context,
    private val appDb: AppDb,
    private val appRepository: AppRepository
) : PersonalDataDeletable {

    private val previewChannelHelper = PreviewChannelHelper(context)

    fun createChannel(): Long {
        val launcherUri = createLauncherUri()

        val previewChannel = PreviewChannel.Builder()
            .setDisplayName(context.getString(R.string.brand_id))
            .setDescription(context.getString(R.string.channel_highlights_description))
            .setAppLinkIntentUri(launcherUri)
            .build()

        // Returns the id the helper assigns to the new channel; the other helper calls here take
        // this id.
        return previewChannelHelper.publishChannel(previewChannel)
    }

    fun findSubscriptionByChannelId(channelId: Long): PreviewChannel? =
        previewChannelHelper.getPreviewChannel(channelId)

    fun getPrograms(channelId: Long): List<VideoProgram> {
        return appDb.readPrograms(channelId)
    }

    fun deletePrograms(channelId: Long) {
        previewChannelHelper.deleteAllPreviewProgramsByChannelId(channelId)
        Timber.d("Deleted programs from channel $channelId")
    }

    /**
     * Blocks the calling thread until both repository streams have each emitted once; an error
     * from either is logged and then rethrown by blockingFirst.
     */
    fun fetchChannelPrograms(): List<VideoProgram> {
        return Observables.zip(
            appRepository.fetchMostWatchedVideos(limit = 5),
            appRepository.fetchCuratedVideoHighlights()
        ) { mostWatchedVideos: List<Video>, curatedVideoHighlights: List<Video> ->
            // Merged by id; curated highlights replace most-watched entries with the same id
            mostWatchedVideos.associateBy { it.id } + curatedVideoHighlights.associateBy { it.id }
        }
            .map {
                // associateBy and plus keep insertion order, so most-watched ids come first and
                // new curated ids follow; for example, five most-watched and eight curated with
                // two shared ids give eleven entries, cut to ten.
                it.values.take(10)
                    .map { video -> VideoProgram.fromVideo(video, context) }
            }
            .doOnError { Timber.d(it) }
            .blockingFirst()
    }

    fun savePrograms(channelId: Long, programs: List<VideoProgram>) {
        // Throws IllegalArgumentException when no program has an id other than -1, which includes
        // an empty list.
        require(programs.any { it.programId != -1L }) { "VideoProgram::programId must not be -1L" }
        appDb.storeProgram(channelId, programs)
    }

    fun createLauncherUri(): Uri {
        return Uri.Builder().scheme(
            context.getString(R.string.deep_link_scheme)
        ).build()
    }

    override fun deletePersonalData() {
        context.contentResolver
    }
}
