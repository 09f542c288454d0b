/*
 * Lifecycle phases of a core, from idle through preparing to playing, paused or completed.
 */
package net.torlevo.android.player.core.api.listener.state

/**
 * 播放器状态
 */
enum class PLVMediaPlayerState {
    STATE_IDLE,
    STATE_PREPARING,
    STATE_PREPARED,
    STATE_PLAYING,
    STATE_PAUSED,
    STATE_COMPLETED,
}
