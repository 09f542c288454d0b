package net.torlevo.android.player.core.api.listener.event

/**
 * 准备完成
 */
class PLVMediaPlayerOnPreparedEvent
