/*
 * Classifies videos by exact, case-sensitive subtype match and strips a leading season/episode
 * prefix from titles, while JvmName fixes the class name Java callers see.
 */
@file:JvmName("VideoKt")

package de.renmezo.core.data

// Matches a leading "Episode/Staffel <n> Episode/Staffel <n>:" prefix in titles
private val FILTER_TITLE_REGEX = "^(?:Episode|Staffel)\\s*([1-9][0-9]{0,2}|10)\\s*(?:Episode|Staffel)\\s*([1-9][0-9]{0,2}|10):\\s*".toRegex()

fun Video.isFullEpisode() = this.subtype == Video.VIDEO_SUBTYPE_FULL_EPISODE

fun Video.isClip() = this.subtype == Video.VIDEO_SUBTYPE_CLIP

fun Video.isLive() = this.subtype == Video.VIDEO_SUBTYPE_LIVE

fun Video.isPreview() = this.subtype == Video.VIDEO_SUBTYPE_PREVIEW

fun Video.isTrailer() = this.subtype == Video.VIDEO_SUBTYPE_TRAILER

fun Video.isDeletedScenes() = this.subtype == Video.VIDEO_SUBTYPE_DELETED_SCENES

fun Video.isMidContent() = this.subtype == Video.VIDEO_SUBTYPE_MIDCONTENT

/**
 * For example, "Staffel 2 Episode 5: Finale" becomes "Finale"; titles without the prefix pass
 * unchanged, and a null title stays null.
 */
val Video.displayTitle: String?
    get() = this.title?.replaceFirst(FILTER_TITLE_REGEX, "")
