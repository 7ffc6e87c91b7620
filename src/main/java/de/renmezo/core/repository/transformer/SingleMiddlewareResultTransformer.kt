/*
 * Unwraps a MiddlewareResult in a Single chain applied with compose(), emitting only its response
 * value.
 */
package de.renmezo.core.repository.transformer

import de.renmezo.core.model.MiddlewareResult
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

internal class SingleMiddlewareResultTransformer<T>:
        SingleTransformer<MiddlewareResult<T>, T> {

    override fun apply(upstream: Single<MiddlewareResult<T>>): SingleSource<T> =
            upstream.map { it.response }
}
