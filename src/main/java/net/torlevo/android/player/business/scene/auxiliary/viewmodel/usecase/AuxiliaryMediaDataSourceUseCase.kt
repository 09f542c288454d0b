/*
 * Decides whether an advert is an image or a video, and forwards video playback, stopping and
 * teardown to the shared advert media adapter.
 */
package net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase

import net.torlevo.android.player.business.scene.auxiliary.model.vo.PLVAdvertMediaDataSource
import net.torlevo.android.player.business.scene.auxiliary.player.PLVAuxiliaryMediaAdapter
import net.torlevo.android.player.sdk.foundation.di.LifecycleAwareDependComponent

/**
 * 区分图片与视频广告，视频广告交给辅助播放适配器播放
 */
class AuxiliaryMediaDataSourceUseCase(
    private val auxiliaryMediaAdapter: PLVAuxiliaryMediaAdapter,
) : LifecycleAwareDependComponent {

    /**
     * 既不是 m3u8 也不是 mp4 的广告是图片广告
     */
    fun isImage(dataSource: PLVAdvertMediaDataSource): Boolean =
        !dataSource.isM3u8Media && !dataSource.url.substringBefore('?').endsWith(".mp4", ignoreCase = true)

    fun play(dataSource: PLVAdvertMediaDataSource) = auxiliaryMediaAdapter.play(dataSource)

    fun stop() = auxiliaryMediaAdapter.stop()

    /**
     * Destroying the adapter releases its core, so a later play would start from a fresh one.
     */
    override fun onDestroy() = auxiliaryMediaAdapter.destroy()
}
