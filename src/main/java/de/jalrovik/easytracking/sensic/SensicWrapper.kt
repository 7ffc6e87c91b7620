package de.jalrovik.easytracking.sensic

import de.jalrovik.easytracking.SDKWrapper

/**
 * Wraps the SDK functionality for Sensic to hide the SDK complexity in the easy tracking implementation.
 */
interface SensicWrapper : SDKWrapper {

    /**
     * Track the video position.
     */
    fun setPosition(position: Int)

    /**
     * Tracks an "impression" event.
     *
     * @param contentId     The id (name) of the clip.
     * @param customParams  (optional) The custom params of the clip play.
     */
    fun impression(contentId: String, customParams: Map<String, String>?)

    /**
     * Tracks a "playStream" event for on-demand videos.
     *
     * @param contentId     The content id of the video.
     * @param streamId      The stream id of the video.
     * @param options       A map of optional identifiers.
     * @param customParams  The custom params of the stream play.
     */
    fun playStreamOnDemand(contentId: String, streamId: String, options: Map<String, String>, customParams: Map<String, String>)


    /**
     * Tracks a "playStream" event for live and timeshift playback.
     *
     * @param contentId The content id of the video.
     * @param streamStart The most recent timestamp of that stream which will be streamed if streamOffset is zero.
     * @param streamOffset The amount of time by which the stream's spool point needs to be shifted to the past
     * in order to match the stream's content with the spot time.
     * @param streamId      The stream id of the video.
     * @param options       A map of optional identifiers.
     * @param customParams  The custom params of the stream play.
     */
    fun playStreamLive(
            contentId: String, streamStart: String, streamOffset: Int, streamId: String,
            options: Map<String, String>, customParams: Map<String, String>
    )

    /**
     * Tracks a "volume" event.
     *
     * @param volume The new volume level.
     */
    fun volume(volume: String)

    /**
     * Tracks a "screen" event.
     *
     * @param screen The new screen size.
     */
    fun screen(screen: String)

    /**
     * Tracks a "stop" event.
     */
    fun stop()

    /**
     * Tracks a "skip" event.
     */
    fun skip()

}
