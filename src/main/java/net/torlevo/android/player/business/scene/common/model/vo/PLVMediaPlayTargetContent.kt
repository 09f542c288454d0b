package net.torlevo.android.player.business.scene.common.model.vo

import net.torlevo.android.player.core.api.option.PLVMediaPlayerOption
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * 某一播放阶段要播放的内容
 */
data class PLVMediaPlayTargetContent(
    val stage: PLVMediaPlayStage,
    val playerOptions: List<PLVMediaPlayerOption>,
    val dataSource: PLVMediaDataSource,
)
