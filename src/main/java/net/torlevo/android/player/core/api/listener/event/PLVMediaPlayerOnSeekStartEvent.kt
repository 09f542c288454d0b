package net.torlevo.android.player.core.api.listener.event

/**
 * 开始跳转
 *
 * @property position 目标进度，毫秒
 */
data class PLVMediaPlayerOnSeekStartEvent(val position: Long)
