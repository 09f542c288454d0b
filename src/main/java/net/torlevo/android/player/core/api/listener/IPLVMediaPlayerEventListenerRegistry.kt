/*
 * Groups the Event streams a core exposes for playback callbacks, each typed by the payload it
 * carries.
 */
package net.torlevo.android.player.core.api.listener

import net.torlevo.android.common.libs.lang.state.Event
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
 * 播放事件监听
 */
interface IPLVMediaPlayerEventListenerRegistry {
    val onPrepared: Event<PLVMediaPlayerOnPreparedEvent>
    val onCompleted: Event<PLVMediaPlayerOnCompletedEvent>
    /**
     * Errors carry two integer codes, what and extra.
     */
    val onError: Event<PLVMediaPlayerOnErrorEvent>
    /**
     * Info codes include first frame rendered (3), buffering start (701) and buffering end (702),
     * defined as constants on the event class.
     */
    val onInfo: Event<PLVMediaPlayerOnInfoEvent>
    val onBuffering: Event<PLVMediaPlayerOnBufferingEvent>
    val onSeiRefresh: Event<PLVMediaPlayerOnSeiRefreshEvent>
    val onSeekStartEvent: Event<PLVMediaPlayerOnSeekStartEvent>
    val onSeekCompleteEvent: Event<PLVMediaPlayerOnSeekCompleteEvent>
    val onVideoSizeChangedEvent: Event<PLVMediaPlayerOnVideoSizeChangedEvent>
    /**
     * The audio format callbacks deliver bare Int values, with same-named states in the state
     * registry.
     */
    val onAudioBitDepth: Event<Int>
    val onAudioChannels: Event<Int>
    val onAudioSampleRate: Event<Int>
    val onAudioDataEvent: Event<PLVMediaPlayerOnAudioDataEvent>
}
