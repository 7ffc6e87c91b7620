/*
 * Keeps a small stock of ready instances so callers can take one without waiting for creation. get
 * takes an instance under the mutex, or builds one on a miss, then launches a refill job that tops
 * the list up to capacity, pausing refillInterval before each addition. Every job runs under the
 * pool's own scope, so stop can cancel them and destroy the leftovers. Counters track creations,
 * misses and failures.
 */
package de.renmezo.oasisplayer.player_api.environemnt

import de.renmezo.oasisplayer.utils.Lumber
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class Pool<T>(
    coroutineContext: CoroutineContext,
    private val create: suspend () -> T,
    private val destroy: suspend (T) -> Unit,
    private val capacity: Int = 2,
    private val refillInterval: Long = 0L
) {
    /**
     * The SupervisorJob is a child of the caller's Job, so cancelling that Job also cancels the
     * refill jobs.
     */
    private val scope =
        CoroutineScope(coroutineContext + SupervisorJob(coroutineContext[Job]))

    private val mutex = Mutex()
    private val pool = mutableListOf<T>()
    var createdTotal = 0
        private set
    val instancesInPool: Int
        get() {
            return pool.size
        }

    private val _errors = AtomicInteger(0)
    val errors: Int
        get() = _errors.get()

    private val _poolMissed = AtomicInteger(0)
    val poolMissed: Int
        get() = _poolMissed.get()

    private fun refill(delay: Long) {
        scope.launch {
            Lumber.i("starting refill job")
            try {
                // This size check is made without the lock and is repeated inside it, because
                // several refill jobs launched by back-to-back get calls can run at once.
                while (pool.size < capacity) {
                    delay(delay)
                    mutex.withLock {
                        if (pool.size < capacity) {
                            Lumber.i("filling pool (${pool.size + 1}/$capacity)")
                            val newInstance = create()
                            pool.add(newInstance)
                            createdTotal++
                        }
                    }
                }
            } catch (e: CancellationException) {
                // When we are cancelled and still have instances in the pool
                // we have to throw them away
                withContext(NonCancellable) {
                    mutex.withLock {
                        pool.forEach {
                            destroy(it)
                        }
                        pool.clear()
                    }
                }
                // Rethrowing keeps the job cancelled rather than letting it end normally.
                throw e
            } catch (e: Throwable) {
                Lumber.e(e, "error creating instance for pool.")
                _errors.incrementAndGet()
            }
            Lumber.i("ending refill job")
        }
    }

    fun start() {
        refill(0L)
    }

    suspend fun stop() {
        // Only the children are cancelled, so the scope still accepts the refill launched by
        // restart.
        scope.coroutineContext[Job]?.cancelChildren()
        withContext(NonCancellable) {
            mutex.withLock {
                pool.forEach {
                    destroy(it)
                }
                pool.clear()
            }
        }
    }

    suspend fun restart() {
        stop()
        // Unlike start, the first addition here waits refillInterval.
        refill(refillInterval)
    }

    suspend fun get(): T {
        return mutex.withLock {
            val result = if (pool.isNotEmpty()) {
                // Taking from the end is constant time, and the newest instance goes out first.
                pool.removeAt(pool.lastIndex)
            } else {
                _poolMissed.incrementAndGet()

                try {
                    val newInstance = create()
                    createdTotal++
                    newInstance
                } catch (e: Throwable) {
                    _errors.incrementAndGet()
                    throw e
                }
            }
            // Runs on hits and misses alike; with capacity 2 and one left after a take, the job
            // adds one.
            refill(refillInterval)
            return@withLock result
        }
    }
}
