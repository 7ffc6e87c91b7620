/*
 * String constants used as keys for event data about videos, lanes, items, deep links, targets,
 * tokens and tracking metadata. Some constant names differ from their string values, for example
 * videoTitle is "videoName" and itemPosition is "itemPos", so lookups must use the string value.
 */
package de.jalrovik.easytracking

object ETKeys {
    const val videoType = "videoType"
    const val videoTitle = "videoName"
    const val tvShowTitle = "tvShowTitle"
    const val lanePosition = "lanePosition"
    const val laneIdentifier = "laneIdentifier"
    const val resumeWatching = "resumeWatching"
    const val deepLinkSource = "deepLinkSource"
    const val itemId = "itemId"
    const val miraToken = "miraToken"
    const val subTargetTitle = "subTargetTitle"
    const val targetId = "targetId"
    const val targetScreenName = "targetScreenName"
    const val targetBrandName = "targetBrandName"
    const val itemPosition = "itemPos"
    const val targetTvShowTitle = "targetTvShowTitle"
    const val deviceId = "deviceId"
    const val tokenId = "tokenId"
    const val guess = "guess"
    const val personName = "personName"
    const val trackingMetadata = "trackingMetadata"
}
