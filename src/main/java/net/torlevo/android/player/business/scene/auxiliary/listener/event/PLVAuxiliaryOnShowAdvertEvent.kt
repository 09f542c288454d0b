package net.torlevo.android.player.business.scene.auxiliary.listener.event

import android.graphics.Bitmap
import net.torlevo.android.player.business.scene.auxiliary.model.vo.PLVAdvertMediaDataSource

/**
 * 开始展示广告
 *
 * @property image 图片广告加载到的图片；视频广告或加载失败时为 null
 */
class PLVAuxiliaryOnShowAdvertEvent(
    val dataSource: PLVAdvertMediaDataSource,
    val image: Bitmap?,
)
