/*
 * Bridges a callback-style token request into a suspended coroutine. The first Result delivered
 * resumes the continuation with either the token or a business exception, and any later call is
 * ignored. A failure that is already a business exception keeps its own error; any other failure
 * becomes ERROR_GET_VIDEO_TOKEN.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO

/**
 * 视频token请求回调：以 token 或 ERROR_GET_VIDEO_TOKEN 业务异常恢复协程，只恢复第一次回调。
 */
internal class VideoTokenRequestCallback(
    private val continuation: Continuation<PLVVodVideoTokenVO>,
) : (Result<PLVVodVideoTokenVO>) -> Unit {

    private val resumed = AtomicBoolean(false)

    override fun invoke(result: Result<PLVVodVideoTokenVO>) {
        // Resuming a continuation twice throws IllegalStateException. The atomic compare-and-set
        // lets only the first caller through, even when callbacks arrive on different threads.
        if (!resumed.compareAndSet(false, true)) return
        result.fold(
            onSuccess = { continuation.resume(it) },
            onFailure = {
                continuation.resumeWithException(
                    it as? PLVMediaPlayerBusinessException
                        ?: PLVMediaPlayerBusinessException(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN, "request video token fail: $it")
                )
            }
        )
    }
}
