/*
 * Loads an image advert on the IO dispatcher through whichever loader the registry holds. It never
 * throws to the caller.
 */
package net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.IPLVAuxiliaryImageLoader
import net.torlevo.android.player.sdk.foundation.log.logger

/**
 * 加载图片广告
 */
class AuxiliaryLoadImageUseCase {

    /**
     * 在 IO 线程用 [imageLoader] 加载 [url]，失败时为 null，广告仍按时长展示
     */
    suspend fun loadImage(imageLoader: IPLVAuxiliaryImageLoader, url: String): Bitmap? =
        withContext(Dispatchers.IO) {
            // Any exception from the loader is logged with its URL and turned into null. The
            // advert then shows without an image for its full duration. A loader that returns null
            // for undecodable bytes gives null without a log.
            runCatching { imageLoader.loadImage(url) }
                .onFailure { logger.error(TAG, "loadImage failed, url = $url", it) }
                .getOrNull()
        }

    private companion object {
        const val TAG = "AuxiliaryLoadImageUseCase"
    }
}
