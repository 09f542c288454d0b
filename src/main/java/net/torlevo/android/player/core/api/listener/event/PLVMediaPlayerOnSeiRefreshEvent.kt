package net.torlevo.android.player.core.api.listener.event

/**
 * 收到 SEI 数据
 *
 * @property data SEI 内容
 */
class PLVMediaPlayerOnSeiRefreshEvent(val data: ByteArray)
