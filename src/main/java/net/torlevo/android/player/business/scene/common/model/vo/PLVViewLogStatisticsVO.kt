package net.torlevo.android.player.business.scene.common.model.vo

import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 播放时长统计
 */
data class PLVViewLogStatisticsVO(
    val playId: String,
    val duration: Duration,
    val playDuration: Duration,
    val observerPlayDuration: Duration,
)
