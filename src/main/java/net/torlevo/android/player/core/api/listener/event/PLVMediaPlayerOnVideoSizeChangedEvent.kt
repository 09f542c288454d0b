package net.torlevo.android.player.core.api.listener.event

/**
 * 视频宽、高变化
 */
class PLVMediaPlayerOnVideoSizeChangedEvent
