package net.torlevo.android.player.business.scene.auxiliary.listener.event

import net.torlevo.android.player.business.scene.auxiliary.model.vo.PLVAdvertMediaDataSource
import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 广告剩余时长
 *
 * @property isDisengageButtonShown 是否显示跳过按钮
 */
class PLVAuxiliaryAdvertTimeLeftCountDownEvent(
    val dataSource: PLVAdvertMediaDataSource,
    val timeLeft: Duration,
    val isDisengageButtonShown: Boolean,
)
