/*
 * Wraps any subtitle fetch failure in an IOException that embeds the original's text and keeps it
 * as the cause.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource

import java.io.IOException

/**
 * 请求字幕文件失败时，将异常转换为带字幕地址说明的 IOException。
 */
internal object SubtitleErrorFallback : (Throwable) -> Throwable {
    override fun invoke(t: Throwable): Throwable = IOException("get subtitle fail: $t", t)
}
