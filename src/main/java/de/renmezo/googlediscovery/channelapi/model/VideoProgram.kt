/*
 * Holds one video's data in a JSON-mappable form and turns it into a preview program for a
 * home-screen channel. fromVideo fills it from a core Video, building a deep-link URI from the
 * app's scheme, the show id, a full or clips segment and the video id. toPreviewProgram then
 * passes those fields to a PreviewProgram builder for a channel the caller chooses.
 * previewProgramUri is derived from programId, which fromVideo leaves at -1.
 */
package de.renmezo.googlediscovery.channelapi.model

import android.content.Context
import android.net.Uri

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.mediahome.video.PreviewProgram
import com.google.android.mediahome.video.VideoContract

import de.renmezo.core.data.Image
import de.renmezo.core.data.Video
import de.renmezo.core.data.displayTitle
import de.renmezo.core.data.getImageUrl
import de.renmezo.sat1.R

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VideoProgram(
        @JsonProperty("id") val id: String,
        @JsonProperty("title") val title: String?,
        @JsonProperty("tvShow") val tvShow: String?,
        @JsonProperty("description") val description: String?,
        @JsonProperty("posterArtUri") val posterArtUri: String?,
        @JsonProperty("tvShowId") val tvShowId: String?,
        @JsonProperty("programId") val programId: Long = -1,
        @JsonProperty("duration") val duration: Long = -1,
        @JsonProperty("appLinkUri") val appLinkUri: Uri) {

    /**
     * Recomputed from programId on each access, and kept out of the JSON by the getter annotation.
     */
    @get:JsonIgnore
    val previewProgramUri: Uri
        get() = VideoContract.buildPreviewProgramUri(programId)

    companion object {
        fun fromVideo(video: Video, context: Context): VideoProgram {
            // Only the full-episode subtype maps to "full"; any other value, null included, maps
            // to "clips".
            val subtype: String = if (video.subtype == Video.VIDEO_SUBTYPE_FULL_EPISODE) "full" else "clips"

            // For show id 12 and full episode 345 this yields
            // <scheme>://channel/12/full/video/345, where the scheme comes from a string resource.
            val uri = Uri.Builder()
                    .scheme(context.getString(R.string.deep_link_scheme))
                    .authority("channel")
                    .appendPath(video.tvShow?.id?.value.toString())
                    .appendPath(subtype)
                    .appendPath("video")
                    .appendPath(video.id.value)
                    .build()

            // A Video without a duration keeps the default of -1, as does programId.
            return VideoProgram(
                    id = video.id.value,
                    title = video.displayTitle,
                    tvShow = video.tvShow?.title,
                    description = video.description,
                    posterArtUri = video.images.getImageUrl(Image.TEASER_16_TO_9_SMALL),
                    tvShowId = video.tvShow?.id?.value,
                    duration = video.duration ?: -1,
                    appLinkUri = uri)
        }
    }


    /**
     * Null title, description, show or poster are left unset.
     */
    fun toPreviewProgram(channelId: Long): PreviewProgram {
        return PreviewProgram.Builder()
                .setChannelId(channelId)
                .setTitle(title)
                .setDescription(description)
                .setSeasonTitle(tvShow)
                .setIntentUri(appLinkUri)
                .setDurationMillis(duration)
                .setType(4)
                .setPosterArtUri(posterArtUri?.let { Uri.parse(it.replace("http://", "https://")) })
                .build()
    }
}
