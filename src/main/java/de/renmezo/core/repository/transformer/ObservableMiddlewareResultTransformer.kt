/*
 * Unwraps MiddlewareResult items in an Observable chain applied with compose(), emitting only each
 * result's response.
 */
package de.renmezo.core.repository.transformer

import de.renmezo.core.model.MiddlewareResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

internal class ObservableMiddlewareResultTransformer<T>:
        ObservableTransformer<MiddlewareResult<T>, T> {

    override fun apply(upstream: Observable<MiddlewareResult<T>>): ObservableSource<T> =
            upstream.map { it.response }
}
