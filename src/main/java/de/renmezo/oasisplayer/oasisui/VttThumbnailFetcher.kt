/*
 * Downloads a WebVTT thumbnail index and maps a playback position to a sprite image URL and crop
 * rectangle. update cancels any earlier fetch and, if a URL is set, prepares a lazy background
 * download and parse. getThumbnailData awaits that result, which starts the download on its first
 * call, then looks up the cue that covers the position. Failures return null rather than
 * propagating.
 */
package de.renmezo.oasisplayer.oasisui

import android.graphics.Rect

import com.google.android.exoplayer2.text.webvtt.WebvttParserUtil

import de.renmezo.oasisplayer.utils.Lumber

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import okhttp3.HttpUrl
import okhttp3.Request

class VttThumbnailFetcher : ThumbnailFetcherBase() {

    /**
     * Set only by update, and null when no URL is set or it fails to parse, so every lookup
     * returns null.
     */
    private var vttDeferred: Deferred<Vtt>? = null

    override suspend fun getThumbnailData(pos: Double): ThumbnailData? {
        val vtt = try {
            vttDeferred?.await()
        } catch (throwable: Throwable) {
            // Cancellation by a newer update is expected, so only other failures are logged, and
            // neither case returns a thumbnail.
            if (throwable !is CancellationException) {
                Lumber.w(throwable)
            }
            null
        }
        val element = vtt?.findElement(pos) ?: return null
        return ThumbnailData(
                url = (vtt.baseUrl + element.path),
                rect = element.let {
                    // The cue's x, y, w and h become edges, so x=10, y=20, w=100, h=50 gives left
                    // 10, top 20, right 110, bottom 70.
                    Rect(it.x, it.y, it.x + it.w, it.y + it.h)
                }
        )
    }

    override fun update() {
        // Cancelling means an index fetched for the previous URL is never returned after the
        // source changes.
        vttDeferred?.cancel()
        vttDeferred = null

        val url = this.url ?: return
        val baseUrl = url.let {
            // Keeps everything through the last slash, so "media/thumbs/index.vtt" gives
            // "media/thumbs/", and each cue path is appended to it.
            val cut = url.lastIndexOf('/')
            if (cut != -1)
                url.substring(0, cut + 1)
            else
                ""
        }

        HttpUrl.parse(url)
                ?.let {
                    Request.Builder()
                            .url(it)
                            .build()
                }
                ?.let { request ->
                    Lumber.d("Updating vtt deferred with url = $url")
                    // LAZY means no request is made until the first await, and the blocking
                    // execute runs on the IO dispatcher.
                    vttDeferred = scope.async(Dispatchers.IO, CoroutineStart.LAZY) {
                        okHttpClient.newCall(request).execute()
                                .body()?.string()
                                ?.let { vttContent ->
                                    Vtt(baseUrl, vttContent)
                                } ?: throw Exception("No VTT content")
                    }
                }
    }

    private class Vtt(val baseUrl: String, vtt: String) {
        val elements: List<VttElement> = parseVtt(vtt)

        class VttElement(val from: Double, val to: Double, val path: String, val x: Int, val y: Int, val w: Int, val h: Int)

        fun findElement(pos: Double): VttElement? {
            // Returns -1 for cues that end before pos, so the search moves later, and both bounds
            // are inclusive. Correct results rely on cues being listed in ascending time order
            // without overlap.
            val index = elements.binarySearch {
                when {
                    it.to < pos -> -1
                    it.from > pos -> 1
                    else -> 0
                }
            }
            return if (index >= 0) elements[index] else null
        }

        private fun parseVtt(vtt: String): List<VttElement> {
            // Blocks are split only on a bare "\n\n"; files with "\r\n" line endings yield no
            // matching cues and fail the header check. The file's closing newline stays out of
            // its last cue.
            val blocks = vtt.splitToSequence("\n\n")
            if (blocks.firstOrNull() != "WEBVTT") {
                throw Exception("Not a valid VTT file (missing WEBVTT)")
            }
            return blocks
                    .drop(1)
                    .mapNotNull { element ->
                        Regex("^(\\S+)\\s+-->\\s+(\\S+)\\n([^\\n]+)#xywh=(\\d+),(\\d+),(\\d+),(\\d+)\$", RegexOption.MULTILINE)
                                .matchEntire(element.trimEnd('\n'))
                                ?.groupValues
                                ?.let { groupValues ->
                                    VttElement(
                                            WebvttParserUtil.parseTimestampUs(groupValues[1]) / 1_000_000.0,
                                            WebvttParserUtil.parseTimestampUs(groupValues[2]) / 1_000_000.0,
                                            groupValues[3],
                                            groupValues[4].toInt(),
                                            groupValues[5].toInt(),
                                            groupValues[6].toInt(),
                                            groupValues[7].toInt()
                                    )
                                }
                                ?: run {
                                    // Blocks with only whitespace, such as those left by extra
                                    // blank lines, are dropped without a warning.
                                    if (!"^[\n\t ]*$".toRegex().matches(element))
                                        Lumber.w("Invalid VTT element: $element")
                                    null
                                }
                    }
                    .toList()
        }
    }

}
