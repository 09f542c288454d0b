/*
 * Normalizes failures to get the video json. A PLVMediaPlayerBusinessException passes through
 * unchanged, so its specific error survives. Any other throwable becomes ERROR_GET_VIDEO_JSON,
 * with its text in the message.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource

import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException

/**
 * 获取视频json失败时，将异常转换为 ERROR_GET_VIDEO_JSON 业务异常；业务异常原样抛出。
 */
internal object VideoJsonErrorFallback : (Throwable) -> Throwable {
    override fun invoke(t: Throwable): Throwable =
        t as? PLVMediaPlayerBusinessException
            ?: PLVMediaPlayerBusinessException(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON, "get video json fail: $t")
}
