package net.torlevo.android.player.business.scene.auxiliary.listener.callback

import android.graphics.Bitmap

/**
 * 图片广告加载器，在后台线程调用
 */
fun interface IPLVAuxiliaryImageLoader {

    /**
     * @return [url] 的图片，无法解码时为 null
     */
    fun loadImage(url: String): Bitmap?
}
