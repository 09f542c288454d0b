/*
 * Helpers around kotlin.Result: rethrowing a failure through a mapper, and running a suspending
 * block with retries.
 */
package net.torlevo.android.common.libs.lang

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen

/**
 * Only a failure reaches the catch, and its exception is replaced by whatever mapper returns.
 */
inline fun <T> Result<T>.getOrThrow(mapper: (Throwable) -> Throwable): T {
    try {
        return getOrThrow()
    } catch (e: Throwable) {
        throw mapper.invoke(e)
    }
}

/**
 *  SUCCESS, 1S, 3S, 7S, FAILURE
 */
suspend fun retry(
    backOffDelays: List<Long> = listOf(1_000, 3_000, 7_000),
    runnable: suspend () -> Any?
): Result<Any?> {
    return try {
        Result.success(flow {
            emit(runnable.invoke())
        }.retryWhen { _, attempt ->
            if (attempt >= backOffDelays.size) {
                false
            } else {
                delay(backOffDelays[attempt.toInt()])
                true
            }
        }.first())
    } catch (e: CancellationException) {
        // A cancelled caller stops rather than going on with a failure result.
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
