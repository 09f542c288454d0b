/*
 * Retry predicate for elog reporting: any throwable that is not an IOException returns false at
 * once; an IOException suspends for one second, then returns true.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource

import java.io.IOException
import kotlinx.coroutines.delay

/**
 * elog 上报的重试条件：仅网络异常时重试，每次重试前等待1秒。
 */
internal class ElogRetryAction : suspend (Throwable) -> Boolean {
    override suspend fun invoke(cause: Throwable): Boolean {
        if (cause !is IOException) return false
        delay(1000L)
        return true
    }
}
