/*
 * Coroutine helpers around Result: retry wraps the block in a one-element flow so retryWhen can
 * rerun it, and getOrThrow maps a failure before throwing it.
 */
package net.torlevo.android.player.sdk.foundation.lang

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen

/**
 * 执行[runnable]，失败时按[backOffDelays]中的间隔依次重试，返回包含结果或异常的[Result]
 */
suspend fun <T> retry(backOffDelays: List<Long> = listOf(1000, 3000, 7000), runnable: suspend () -> T): Result<T> {
    return try {
         flow { emit(runnable()) }
            .retryWhen { _, attempt ->
                return@retryWhen if (attempt >= backOffDelays.size) {
                    false
                } else {
                    delay(backOffDelays[attempt.toInt()])
                    true
                }
            }.first().let { Result.success(it) }
    } catch (e: CancellationException) {
        // A cancelled caller stops rather than going on with a failure result.
        throw e
    } catch (e: Throwable) {
        // Once the retries are spent, the last failure comes back as a failure Result instead of
        // being thrown.
        Result.failure(e)
    }
}

/**
 * 按照[mapper]中操作进行异常转换后抛出
 */
inline fun <T> Result<T>.getOrThrow(mapper: (Throwable) -> Throwable): T =
    getOrElse { throw mapper(it) }
