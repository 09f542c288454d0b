/*
 * Groups the State holders that describe the core's current playback: play or pause, lifecycle
 * phase, buffering, position, duration, speed, volume, video geometry and audio format.
 */
package net.torlevo.android.player.core.api.listener

import android.graphics.Rect
import net.torlevo.android.common.libs.lang.state.State
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerPlayingState
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerState
import net.torlevo.android.player.core.api.render.PLVMediaPlayerAspectRatio

/**
 * 播放状态监听
 */
interface IPLVMediaPlayerStateListenerRegistry {
    val playingState: State<PLVMediaPlayerPlayingState>
    val playerState: State<PLVMediaPlayerState>
    val isBuffering: State<Boolean>
    val progressState: State<Long>
    val durationState: State<Long>
    val bufferPercent: State<Float>
    val speed: State<Float>
    val volume: State<Int>
    val videoSize: State<Rect>
    /**
     * Rotation and aspect ratio are nullable, unlike the other states here.
     */
    val videoRotation: State<Int?>
    val aspectRatio: State<PLVMediaPlayerAspectRatio?>
    val audioBitDepth: State<Int>
    val audioChannels: State<Int>
    val audioSampleRate: State<Int>
}
