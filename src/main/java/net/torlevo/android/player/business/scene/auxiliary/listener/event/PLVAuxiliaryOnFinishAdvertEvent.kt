package net.torlevo.android.player.business.scene.auxiliary.listener.event

import net.torlevo.android.player.business.scene.auxiliary.model.vo.PLVAdvertMediaDataSource

/**
 * 广告展示结束
 *
 * @property isDisengaged 是否由跳过按钮提前结束
 */
class PLVAuxiliaryOnFinishAdvertEvent(
    val dataSource: PLVAdvertMediaDataSource,
    val isDisengaged: Boolean,
)
