package de.renmezo.oasisplayer.error

import de.renmezo.oasisplayer.utils.Lumber
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * A CoroutineExceptionHandler implementation for finding broken coroutines in the wild.
 * @param where A human readable coroutine identifier
 */
fun oasisCoroutineExceptionHandler(where: String): CoroutineExceptionHandler = object :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    // Only logs the failure; the coroutine is not restarted and the exception is not rethrown, so
    // the scope's other work is left to the usual cancellation rules.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Wraps the throwable as INTERNAL so it is logged through the same path as other player
        // errors, with `where` in the message.
        Lumber.e(
            OasisError(
                OasisErrorType.INTERNAL,
                OasisErrorMessage.UnhandledCoroutineException(where),
                exception
            )
        )
    }
}
