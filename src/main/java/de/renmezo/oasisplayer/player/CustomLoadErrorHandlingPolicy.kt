/*
 * Decides how the player retries failed loads. Fatal errors return C.TIME_UNSET, which means no
 * retry. Other errors retry after a delay that grows with each failure. The minimum retry count is
 * unbounded.
 */
package de.renmezo.oasisplayer.player

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.Loader
import java.io.FileNotFoundException
import java.io.IOException
import java.net.MalformedURLException

class CustomLoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy() {

    override fun getRetryDelayMsFor(dataType: Int, loadDurationMs: Long, exception: IOException, errorCount: Int): Long {
        return if (isFatal(exception))
            C.TIME_UNSET
        else
            Math.min((errorCount - 1) * 1000L, 5000L) // retry after 0 seconds, 1 second, 2 seconds, ..., max 5 sec
    }

    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        return Int.MAX_VALUE
    }

    companion object {
        fun isFatal(exception: IOException): Boolean {
            // Only the exception and its direct cause are checked, not deeper causes.
            return isFatalHelper(exception) || (exception.cause != null && isFatalHelper(exception.cause!!))
        }

        private fun isFatalHelper(t: Throwable): Boolean {
            return t is ParserException || t is MalformedURLException || t is FileNotFoundException || t is Loader.UnexpectedLoaderException
        }
    }
}
