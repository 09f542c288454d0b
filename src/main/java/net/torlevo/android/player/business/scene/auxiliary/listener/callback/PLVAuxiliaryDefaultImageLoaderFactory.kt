/*
 * Builds the default image loader, which reads the whole response for a rewritten URL into memory
 * and then decodes it. The stream is closed by use, network errors propagate to the caller, and
 * bytes that cannot be decoded give null.
 */
package net.torlevo.android.player.business.scene.auxiliary.listener.callback

import android.graphics.BitmapFactory
import java.net.URL
import net.torlevo.android.player.business.scene.common.model.api.platformUrl

/**
 * 默认的图片广告加载器
 */
object PLVAuxiliaryDefaultImageLoaderFactory {

    /**
     * 通过 HTTP 下载图片（平台地址按 [platformUrl] 转换）并解码
     */
    fun createDefault(): IPLVAuxiliaryImageLoader = IPLVAuxiliaryImageLoader { url ->
        val bytes = URL(platformUrl(url)).openStream().use { it.readBytes() }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
