/*
 * Defines the player contract that the business layer uses, plus a base class that plays a data
 * source on a core picked per source. The base class owns its event and state registries and
 * forwards each core's output into them through relay observers, so listeners attached to the
 * player survive a core swap. A subclass turns a resource into a data source and options and calls
 * play. play may reuse or replace the core, and start, pause and seek act on whichever core is
 * current.
 */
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
 * 在 Core 上播放的播放器：数据源交给 PLVMediaPlayerFactory 选出的 Core，Core 的事件与状态转发到播放器自己的注册表
 */
abstract class PLVCoreMediaPlayer internal constructor() : IPLVMediaPlayer {

    /**
     * These registries belong to the player, not to a core, so they outlive every core swap. The
     * getters expose them only through the registry interfaces.
     */
    private val eventRegistry = PLVMediaPlayerEventListenerRegistry()
    private val stateRegistry = PLVMediaPlayerStateListenerRegistry()

    override val eventListenerRegistry: IPLVMediaPlayerEventListenerRegistry get() = eventRegistry
    override val stateListenerRegistry: IPLVMediaPlayerStateListenerRegistry get() = stateRegistry

    /**
     * Null until the first play and again after destroy; only play and destroy change it.
     */
    internal var core: IPLVMediaPlayerCore? = null
        private set

    /**
     * Holds the relay subscriptions from the current core into the player's registries. The list
     * is disposed and emptied whenever the core changes or the player is destroyed.
     */
    private val relays = mutableListOf<MutableObserver<*>>()

    internal fun play(dataSource: PLVMediaDataSource, playerOptions: List<PLVMediaPlayerOption>) {
        val oldCore = core
        // The old core is passed in. When the factory returns that same instance, no swap happens
        // and the existing relays stay.
        val newCore = PLVMediaPlayerFactory.create(dataSource, oldCore)
        // On a swap, the old relays are disposed before the old core is destroyed. The new relays
        // are wired before any call below, so the new core's prepare and start output reaches the
        // player's listeners.
        if (newCore !== oldCore) {
            relays.disposeAll()
            relays.clear()
            oldCore?.destroy()
            core = newCore
            relayRegistries(newCore)
        }
        // These four steps run on every call, so a reused core is also given the new options and
        // source and is started again.
        newCore.setPlayerOption(playerOptions)
        newCore.setDataSource(dataSource)
        newCore.prepare()
        newCore.start()
    }

    private fun relayRegistries(core: IPLVMediaPlayerCore) {
        // Each relay forwards one core observable into the player observable of the same name. An
        // event or state missing from these lists never reaches the player's listeners.
        with(core.eventListenerRegistry) {
            onPrepared.relayTo(eventRegistry.onPrepared).addTo(relays)
            onCompleted.relayTo(eventRegistry.onCompleted).addTo(relays)
            onError.relayTo(eventRegistry.onError).addTo(relays)
            onInfo.relayTo(eventRegistry.onInfo).addTo(relays)
            onBuffering.relayTo(eventRegistry.onBuffering).addTo(relays)
            onSeiRefresh.relayTo(eventRegistry.onSeiRefresh).addTo(relays)
            onSeekStartEvent.relayTo(eventRegistry.onSeekStartEvent).addTo(relays)
            onSeekCompleteEvent.relayTo(eventRegistry.onSeekCompleteEvent).addTo(relays)
            onVideoSizeChangedEvent.relayTo(eventRegistry.onVideoSizeChangedEvent).addTo(relays)
            onAudioBitDepth.relayTo(eventRegistry.onAudioBitDepth).addTo(relays)
            onAudioChannels.relayTo(eventRegistry.onAudioChannels).addTo(relays)
            onAudioSampleRate.relayTo(eventRegistry.onAudioSampleRate).addTo(relays)
            onAudioDataEvent.relayTo(eventRegistry.onAudioDataEvent).addTo(relays)
        }
        with(core.stateListenerRegistry) {
            playingState.relayTo(stateRegistry.playingState).addTo(relays)
            playerState.relayTo(stateRegistry.playerState).addTo(relays)
            isBuffering.relayTo(stateRegistry.isBuffering).addTo(relays)
            progressState.relayTo(stateRegistry.progressState).addTo(relays)
            durationState.relayTo(stateRegistry.durationState).addTo(relays)
            bufferPercent.relayTo(stateRegistry.bufferPercent).addTo(relays)
            speed.relayTo(stateRegistry.speed).addTo(relays)
            volume.relayTo(stateRegistry.volume).addTo(relays)
            videoSize.relayTo(stateRegistry.videoSize).addTo(relays)
            videoRotation.relayTo(stateRegistry.videoRotation).addTo(relays)
            aspectRatio.relayTo(stateRegistry.aspectRatio).addTo(relays)
            audioBitDepth.relayTo(stateRegistry.audioBitDepth).addTo(relays)
            audioChannels.relayTo(stateRegistry.audioChannels).addTo(relays)
            audioSampleRate.relayTo(stateRegistry.audioSampleRate).addTo(relays)
        }
    }

    /**
     * start, pause and seek do nothing while core is null, which is before the first play and
     * after destroy.
     */
    override fun start() {
        core?.start()
    }

    override fun pause() {
        core?.pause()
    }

    override fun seek(position: Long) {
        core?.seek(position)
    }

    /**
     * Uses the same teardown order as a swap, then also destroys the player-owned registries,
     * which a swap never touches.
     */
    override fun destroy() {
        relays.disposeAll()
        relays.clear()
        core?.destroy()
        core = null
        eventRegistry.destroy()
        stateRegistry.destroy()
    }
}
