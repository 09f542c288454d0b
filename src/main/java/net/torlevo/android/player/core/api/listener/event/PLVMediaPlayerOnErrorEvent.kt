package net.torlevo.android.player.core.api.listener.event

/**
 * 播放报错
 *
 * @property what 错误类型
 * @property extra 错误码
 */
data class PLVMediaPlayerOnErrorEvent(
    val what: Int,
    val extra: Int,
)
