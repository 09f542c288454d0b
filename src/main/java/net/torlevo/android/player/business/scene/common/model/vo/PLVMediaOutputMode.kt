/*
 * Chooses whether playback outputs both audio and video or audio alone.
 */
package net.torlevo.android.player.business.scene.common.model.vo

/**
 * 输出模式
 */
enum class PLVMediaOutputMode {
    AUDIO_VIDEO,
    AUDIO_ONLY,
}
