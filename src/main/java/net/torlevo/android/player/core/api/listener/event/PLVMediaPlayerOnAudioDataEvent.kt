package net.torlevo.android.player.core.api.listener.event

/**
 * 音频数据帧
 */
class PLVMediaPlayerOnAudioDataEvent
