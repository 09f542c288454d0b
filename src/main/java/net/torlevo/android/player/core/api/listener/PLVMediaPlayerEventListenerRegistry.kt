/*
 * Holds one MutableEvent per player notification to implement
 * IPLVMediaPlayerEventListenerRegistry. The notifications are prepared, completion, error, info,
 * buffering, SEI refresh, seek start and complete, video size change, the three audio format
 * values and audio data frames. Every event is created eagerly with the registry. The field
 * comments mark them all non-sticky, so a listener registered late does not see earlier emissions.
 * onAudioDataEvent is the only one set up with async(false). The class is open, and destroy is its
 * single teardown path.
 */
package net.torlevo.android.player.core.api.listener

import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.common.libs.lang.state.MutableSource
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnAudioDataEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnBufferingEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnCompletedEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnErrorEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnInfoEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnPreparedEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnSeekCompleteEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnSeekStartEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnSeiRefreshEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnVideoSizeChangedEvent

/**
 * 注册播放事件监听
 */
open class PLVMediaPlayerEventListenerRegistry : IPLVMediaPlayerEventListenerRegistry {

    /**
     * 非粘性事件：Prepared
     */
    override val onPrepared: MutableEvent<PLVMediaPlayerOnPreparedEvent> = MutableEvent()

    /**
     * 非粘性事件：播放完成
     */
    override val onCompleted: MutableEvent<PLVMediaPlayerOnCompletedEvent> = MutableEvent()

    /**
     * 非粘性事件：播放报错
     */
    override val onError: MutableEvent<PLVMediaPlayerOnErrorEvent> = MutableEvent()

    /**
     * 非粘性事件：播放信息回调
     */
    override val onInfo: MutableEvent<PLVMediaPlayerOnInfoEvent> = MutableEvent()


    /**
     * 非粘性事件：缓冲事件回调
     */
    override val onBuffering: MutableEvent<PLVMediaPlayerOnBufferingEvent> = MutableEvent()

    /**
     * 非粘性事件：Sei 刷新事件回调
     */
    override val onSeiRefresh: MutableEvent<PLVMediaPlayerOnSeiRefreshEvent> = MutableEvent()

    /**
     * 非粘性事件：开始拖动进度
     */
    override val onSeekStartEvent: MutableEvent<PLVMediaPlayerOnSeekStartEvent> = MutableEvent()

    /**
     * 非粘性事件：拖动到某进度
     */
    override val onSeekCompleteEvent: MutableEvent<PLVMediaPlayerOnSeekCompleteEvent> =
        MutableEvent()

    /**
     * 非粘性事件：视频宽、高变化
     */
    override val onVideoSizeChangedEvent: MutableEvent<PLVMediaPlayerOnVideoSizeChangedEvent> =
        MutableEvent()

    /**
     * 非粘性事件：音频采样位深
     */
    override val onAudioBitDepth: MutableEvent<Int> = MutableEvent()

    /**
     * 非粘性事件：音频的通道数
     */
    override val onAudioChannels: MutableEvent<Int> = MutableEvent()

    /**
     * 非粘性事件：音频的采样率
     */
    override val onAudioSampleRate: MutableEvent<Int> = MutableEvent()

    /**
     * 非粘性事件：音频数据帧更新
     */
    override val onAudioDataEvent: MutableEvent<PLVMediaPlayerOnAudioDataEvent> = MutableEvent<PLVMediaPlayerOnAudioDataEvent>().apply { async(false) }

    /**
     * Disposal is handed off wholesale. No list of fields is kept here, so adding a new event
     * needs no change to this method.
     */
    fun destroy() {
        // The registry object itself, not its individual events, is what
        // MutableSource.disposeAllSource receives.
        MutableSource.disposeAllSource(this)
    }
}
