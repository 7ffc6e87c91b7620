/*
 * Provides a shared default state, JSON output through GSON, and queries derived from a UiState,
 * such as the playlist item now playing.
 */
@file:JvmName("UiStateKt")

package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.json.GSON
import de.renmezo.oasisplayer.player_api.ContentResource

private val DEFAULT_UI_STATE = UiStateData()

fun defaultUiState(): UiState = DEFAULT_UI_STATE

fun UiState.toJsonString(): String =
    GSON.toJson(this)

val UiState.nowPlaying: ContentResource?
    get() = playlistIndex?.let { playlist.getOrNull(it) }

fun UiState.isContent(): Boolean = !isAd

/**
 * False when subtitleId is null, nothing is playing, or the playing item has no subtitles.
 */
fun UiState.isSubtitleSelected(): Boolean =
    subtitleId?.let {
        nowPlaying?.subtitles?.any { subtitle -> subtitle.id == subtitleId }
    } ?: false
