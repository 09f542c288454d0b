/*
 * Maps any failure while fetching pdx bytes to a business exception with ERROR_GET_VIDEO_PDX,
 * whose message embeds the original throwable's text.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource

import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException

/**
 * 请求pdx数据失败时，将异常转换为 ERROR_GET_VIDEO_PDX 业务异常。
 */
internal object PdxBytesErrorFallback : (Throwable) -> Throwable {
    override fun invoke(t: Throwable): Throwable =
        PLVMediaPlayerBusinessException(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_PDX, "get video pdx fail: $t")
}
