package net.torlevo.android.player.business.scene.common.player.listener.event

/**
 * 自动续播事件，progress 为续播的起始进度（毫秒）
 */
data class PLVMediaPlayerAutoContinueEvent(
    val progress: Long,
)
