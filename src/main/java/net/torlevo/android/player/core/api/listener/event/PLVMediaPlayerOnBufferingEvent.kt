package net.torlevo.android.player.core.api.listener.event

/**
 * 缓冲进度
 */
class PLVMediaPlayerOnBufferingEvent
