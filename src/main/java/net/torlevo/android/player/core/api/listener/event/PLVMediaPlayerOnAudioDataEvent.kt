package net.torlevo.android.player.core.api.listener.event

/**
 * 音频数据帧
 *
 * @property data PCM 数据
 */
class PLVMediaPlayerOnAudioDataEvent(val data: ByteArray)
