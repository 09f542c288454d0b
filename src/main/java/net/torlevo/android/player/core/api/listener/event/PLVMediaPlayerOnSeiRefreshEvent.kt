package net.torlevo.android.player.core.api.listener.event

/**
 * 收到 SEI 数据
 */
class PLVMediaPlayerOnSeiRefreshEvent
