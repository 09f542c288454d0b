/*
 * Two-value play or pause flag, kept apart from the fuller PLVMediaPlayerState.
 */
package net.torlevo.android.player.core.api.listener.state

/**
 * 是否正在播放
 */
enum class PLVMediaPlayerPlayingState {
    PAUSING,
    PLAYING,
}
