package de.renmezo.oasisplayer.oasisui

import android.graphics.Bitmap

import kotlinx.coroutines.Deferred

interface  ThumbnailFetcher {
  /**
   * Source of the thumbnails; SeekBarView assigns it only when it changes.
   */
  var url: String?
  suspend fun getThumbnail(pos: Double): Bitmap?
  var borderColor: Int
  var borderSize: Int
}

/**
 * Cancels the pending thumbnail request held in this pair.
 */
internal fun Pair<String, Deferred<Bitmap?>>.cancel() = second.cancel()
