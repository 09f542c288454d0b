package net.torlevo.android.player.business.scene.common.player

import net.torlevo.android.common.libs.lang.state.MutableObserver
import net.torlevo.android.common.libs.lang.state.MutableObserver.Companion.disposeAll
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaResource
import net.torlevo.android.player.core.api.IPLVMediaPlayerCore
import net.torlevo.android.player.core.api.PLVMediaPlayerFactory
import net.torlevo.android.player.core.api.listener.IPLVMediaPlayerEventListenerRegistry
import net.torlevo.android.player.core.api.listener.IPLVMediaPlayerStateListenerRegistry
import net.torlevo.android.player.core.api.listener.PLVMediaPlayerEventListenerRegistry
import net.torlevo.android.player.core.api.listener.PLVMediaPlayerStateListenerRegistry
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOption
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * 媒体播放器，由 PLVMediaPlayerPool 按资源类型提供
 */
interface IPLVMediaPlayer {

    /**
     * 播放事件，更换 Core 后仍然有效
     */
    val eventListenerRegistry: IPLVMediaPlayerEventListenerRegistry

    /**
     * 播放状态，更换 Core 后仍然有效
     */
    val stateListenerRegistry: IPLVMediaPlayerStateListenerRegistry

    /**
     * 设置并播放媒体资源
     */
    fun setMediaResource(mediaResource: PLVMediaResource)

    fun start()

    fun pause()

    /**
     * 跳转到 [position] 毫秒
     */
    fun seek(position: Long)

    fun destroy()
}

/**
 * 播放器持有的 Core：数据源由 PLVMediaPlayerFactory 选出的 Core 播放，其事件与状态转发到播放器自己的注册表
 */
internal class PLVMediaPlayerCoreHolder {

    val eventListenerRegistry = PLVMediaPlayerEventListenerRegistry()

    val stateListenerRegistry = PLVMediaPlayerStateListenerRegistry()

    var core: IPLVMediaPlayerCore? = null
        private set

    private val relays = mutableListOf<MutableObserver<*>>()

    fun play(dataSource: PLVMediaDataSource, playerOptions: List<PLVMediaPlayerOption>) {
        val oldCore = core
        val newCore = PLVMediaPlayerFactory.create(dataSource, oldCore)
        if (newCore !== oldCore) {
            relays.disposeAll()
            relays.clear()
            oldCore?.destroy()
            core = newCore
            relayRegistries(newCore)
        }
        newCore.setPlayerOption(playerOptions)
        newCore.setDataSource(dataSource)
        newCore.prepare()
        newCore.start()
    }

    private fun relayRegistries(core: IPLVMediaPlayerCore) {
        with(core.eventListenerRegistry) {
            onPrepared.relayTo(eventListenerRegistry.onPrepared).addTo(relays)
            onCompleted.relayTo(eventListenerRegistry.onCompleted).addTo(relays)
            onError.relayTo(eventListenerRegistry.onError).addTo(relays)
            onInfo.relayTo(eventListenerRegistry.onInfo).addTo(relays)
            onBuffering.relayTo(eventListenerRegistry.onBuffering).addTo(relays)
            onSeiRefresh.relayTo(eventListenerRegistry.onSeiRefresh).addTo(relays)
            onSeekStartEvent.relayTo(eventListenerRegistry.onSeekStartEvent).addTo(relays)
            onSeekCompleteEvent.relayTo(eventListenerRegistry.onSeekCompleteEvent).addTo(relays)
            onVideoSizeChangedEvent.relayTo(eventListenerRegistry.onVideoSizeChangedEvent).addTo(relays)
            onAudioBitDepth.relayTo(eventListenerRegistry.onAudioBitDepth).addTo(relays)
            onAudioChannels.relayTo(eventListenerRegistry.onAudioChannels).addTo(relays)
            onAudioSampleRate.relayTo(eventListenerRegistry.onAudioSampleRate).addTo(relays)
            onAudioDataEvent.relayTo(eventListenerRegistry.onAudioDataEvent).addTo(relays)
        }
        with(core.stateListenerRegistry) {
            playingState.relayTo(stateListenerRegistry.playingState).addTo(relays)
            playerState.relayTo(stateListenerRegistry.playerState).addTo(relays)
            isBuffering.relayTo(stateListenerRegistry.isBuffering).addTo(relays)
            progressState.relayTo(stateListenerRegistry.progressState).addTo(relays)
            durationState.relayTo(stateListenerRegistry.durationState).addTo(relays)
            bufferPercent.relayTo(stateListenerRegistry.bufferPercent).addTo(relays)
            speed.relayTo(stateListenerRegistry.speed).addTo(relays)
            volume.relayTo(stateListenerRegistry.volume).addTo(relays)
            videoSize.relayTo(stateListenerRegistry.videoSize).addTo(relays)
            videoRotation.relayTo(stateListenerRegistry.videoRotation).addTo(relays)
            aspectRatio.relayTo(stateListenerRegistry.aspectRatio).addTo(relays)
            audioBitDepth.relayTo(stateListenerRegistry.audioBitDepth).addTo(relays)
            audioChannels.relayTo(stateListenerRegistry.audioChannels).addTo(relays)
            audioSampleRate.relayTo(stateListenerRegistry.audioSampleRate).addTo(relays)
        }
    }

    fun destroy() {
        relays.disposeAll()
        relays.clear()
        core?.destroy()
        core = null
        eventListenerRegistry.destroy()
        stateListenerRegistry.destroy()
    }
}
