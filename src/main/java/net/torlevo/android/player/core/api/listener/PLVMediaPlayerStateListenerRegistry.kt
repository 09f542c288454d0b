/*
 * Holds the player's current state as MutableState values, each with a value from construction
 * rather than only on emission. The defaults are PAUSING, STATE_IDLE, not buffering, zero
 * progress, duration and buffer percent, speed 1.0 and volume 100. destroy releases them the same
 * way the event registry does.
 */
package net.torlevo.android.player.core.api.listener

import android.graphics.Rect
import net.torlevo.android.common.libs.lang.state.MutableSource
import net.torlevo.android.common.libs.lang.state.MutableState
import net.torlevo.android.common.libs.lang.state.mutableStateOf
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerPlayingState
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerState
import net.torlevo.android.player.core.api.render.PLVMediaPlayerAspectRatio

/**
 * 播放状态注册
 */
open class PLVMediaPlayerStateListenerRegistry : IPLVMediaPlayerStateListenerRegistry {

    /**
     * 状态改变：播放状态
     */
    override val playingState: MutableState<PLVMediaPlayerPlayingState> =
        MutableState(PLVMediaPlayerPlayingState.PAUSING)

    /**
     * 状态改变：视频播放状态
     */
    override val playerState: MutableState<PLVMediaPlayerState> =
        MutableState(PLVMediaPlayerState.STATE_IDLE)

    /**
     * 状态改变：播放器是否正在缓冲数据
     */
    override val isBuffering: MutableState<Boolean> = MutableState(false)

    /**
     * 状态改变：播放进度
     */
    override val progressState: MutableState<Long> = MutableState(0)

    /**
     * 状态改变：视频总时长
     */
    override val durationState: MutableState<Long> = MutableState(0)

    /**
     * 状态改变：缓冲进度
     */
    override val bufferPercent: MutableState<Float> = MutableState(0f)

    /**
     * 状态改变：播放倍速，默认为1.0
     */
    override val speed: MutableState<Float> = MutableState(1.0f)

    /**
     * 状态改变：播放音量，默认为100
     */
    override val volume: MutableState<Int> = MutableState(100)

    /**
     * Starts as a zero-size Rect, so width and height read 0 until a size is reported.
     */
    override val videoSize: MutableState<Rect> = MutableState(Rect(0, 0, 0, 0))
    /**
     * Unlike its neighbours, this is built through mutableStateOf, and it stays null until a
     * rotation is set.
     */
    override val videoRotation: MutableState<Int?> = mutableStateOf(null)
    override val aspectRatio: MutableState<PLVMediaPlayerAspectRatio?> = MutableState(null)
    /**
     * The three audio format states start at 0 until values are stored.
     */
    override val audioBitDepth: MutableState<Int> = MutableState(0)
    override val audioChannels: MutableState<Int> = MutableState(0)
    override val audioSampleRate: MutableState<Int> = MutableState(0)

    /**
     * Passes this whole registry to MutableSource.disposeAllSource instead of disposing each state
     * by name.
     */
    fun destroy() {
        MutableSource.disposeAllSource(this)
    }

}
