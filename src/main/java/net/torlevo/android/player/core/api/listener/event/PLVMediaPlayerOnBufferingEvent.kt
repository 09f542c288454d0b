package net.torlevo.android.player.core.api.listener.event

/**
 * 缓冲进度
 *
 * @property percent 已缓冲的百分比
 */
data class PLVMediaPlayerOnBufferingEvent(val percent: Int)
