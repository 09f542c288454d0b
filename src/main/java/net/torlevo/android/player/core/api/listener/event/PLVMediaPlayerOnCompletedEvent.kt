package net.torlevo.android.player.core.api.listener.event

/**
 * 播放完成
 */
class PLVMediaPlayerOnCompletedEvent
