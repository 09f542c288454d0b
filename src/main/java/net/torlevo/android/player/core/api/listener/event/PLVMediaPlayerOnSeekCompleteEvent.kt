package net.torlevo.android.player.core.api.listener.event

/**
 * 跳转完成
 *
 * @property position 跳转后的进度，毫秒
 */
data class PLVMediaPlayerOnSeekCompleteEvent(val position: Long)
