// Stand-in for the player core (the decoding and rendering engine): "plays" a data source on a clock
// without reading or decoding it. Its duration is the system property torlevo.core.durationMillis
// (default 60000 ms).
package net.torlevo.android.player.stubs.core

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import net.torlevo.android.player.core.api.IPLVMediaPlayerCore
import net.torlevo.android.player.core.api.listener.PLVMediaPlayerEventListenerRegistry
import net.torlevo.android.player.core.api.listener.PLVMediaPlayerStateListenerRegistry
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnCompletedEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnInfoEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnPreparedEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnSeekCompleteEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnSeekStartEvent
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerPlayingState
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerState
import net.torlevo.android.player.core.api.media.PLVMediaTrackInfo
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOption
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionStorage
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * Progress advances with the wall clock times the speed; position and duration live in the state
 * registry.
 */
class PLVStandInMediaPlayerCore : IPLVMediaPlayerCore {

    override val eventListenerRegistry = PLVMediaPlayerEventListenerRegistry()

    override val stateListenerRegistry = PLVMediaPlayerStateListenerRegistry()

    private val clock = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in-core").apply { isDaemon = true } }
    private var options = PLVMediaPlayerOptionStorage()
    private var dataSource: PLVMediaDataSource? = null
    private var ticker: ScheduledFuture<*>? = null
    private var prepared = false
    private var startWanted = false
    private var firstFrameRendered = false
    private var lastTickMillis = 0L

    private val position get() = stateListenerRegistry.progressState.value ?: 0L
    private val duration get() = stateListenerRegistry.durationState.value ?: 0L

    override fun identifier(): String = IDENTIFIER

    override fun setPlayerOption(options: List<PLVMediaPlayerOption>) {
        this.options = PLVMediaPlayerOptionStorage(options)
    }

    override fun getPlayerOptions(): PLVMediaPlayerOptionStorage = options

    @Synchronized
    override fun setDataSource(dataSource: PLVMediaDataSource) {
        stopTicking()
        this.dataSource = dataSource
        prepared = false
        startWanted = false
        firstFrameRendered = false
        stateListenerRegistry.progressState.setValue(0)
        setStates(PLVMediaPlayerPlayingState.PAUSING, PLVMediaPlayerState.STATE_IDLE)
    }

    @Synchronized
    override fun prepare() {
        val source = dataSource
        stateListenerRegistry.playerState.setValue(PLVMediaPlayerState.STATE_PREPARING)
        clock.execute { onPrepared(source) }
    }

    @Synchronized
    private fun onPrepared(source: PLVMediaDataSource?) {
        // a data source set meanwhile replaces this one
        if (source !== dataSource) return
        val duration = System.getProperty(DURATION_PROPERTY)?.toLongOrNull() ?: DEFAULT_DURATION_MILLIS
        stateListenerRegistry.durationState.setValue(duration)
        val seekAtStart = options.getOrDefault(PLVMediaPlayerOptionEnum.SEEK_AT_START).value.toLongOrNull() ?: 0L
        stateListenerRegistry.progressState.setValue(seekAtStart.coerceIn(0, duration))
        prepared = true
        stateListenerRegistry.playerState.setValue(PLVMediaPlayerState.STATE_PREPARED)
        eventListenerRegistry.onPrepared.setValue(PLVMediaPlayerOnPreparedEvent())
        if (isOptionOn(PLVMediaPlayerOptionEnum.RENDER_ON_PREPARED)) renderFirstFrame()
        if (startWanted || isOptionOn(PLVMediaPlayerOptionEnum.START_ON_PREPARED)) start()
    }

    @Synchronized
    override fun start() {
        if (!prepared) {
            startWanted = true
            return
        }
        if (ticker != null) return
        if (position >= duration) stateListenerRegistry.progressState.setValue(0)
        renderFirstFrame()
        lastTickMillis = nowMillis()
        ticker = clock.scheduleAtFixedRate(::tick, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS)
        setStates(PLVMediaPlayerPlayingState.PLAYING, PLVMediaPlayerState.STATE_PLAYING)
    }

    @Synchronized
    override fun pause() {
        startWanted = false
        if (ticker == null) return
        tick()
        if (ticker == null) return
        stopTicking()
        setStates(PLVMediaPlayerPlayingState.PAUSING, PLVMediaPlayerState.STATE_PAUSED)
    }

    @Synchronized
    override fun seek(position: Long) {
        val target = position.coerceIn(0, duration)
        eventListenerRegistry.onSeekStartEvent.setValue(PLVMediaPlayerOnSeekStartEvent(target))
        stateListenerRegistry.progressState.setValue(target)
        lastTickMillis = nowMillis()
        eventListenerRegistry.onSeekCompleteEvent.setValue(PLVMediaPlayerOnSeekCompleteEvent(target))
    }

    @Synchronized
    override fun setSpeed(speed: Float) {
        // the time played so far counts at the old speed
        if (ticker != null) tick()
        stateListenerRegistry.speed.setValue(speed)
    }

    /**
     * Nothing is downloaded.
     */
    override fun getTrafficByteCount(): Long = 0

    /**
     * Nothing is decoded, so no track is known.
     */
    override fun getMediaTrackInfo(): List<PLVMediaTrackInfo> = emptyList()

    @Synchronized
    override fun destroy() {
        stopTicking()
        clock.shutdownNow()
        eventListenerRegistry.destroy()
        stateListenerRegistry.destroy()
    }

    @Synchronized
    private fun tick() {
        if (ticker == null) return
        val now = nowMillis()
        val speed = stateListenerRegistry.speed.value ?: 1f
        val next = (position + ((now - lastTickMillis) * speed).toLong()).coerceAtMost(duration)
        lastTickMillis = now
        stateListenerRegistry.progressState.setValue(next)
        if (next >= duration) {
            stopTicking()
            setStates(PLVMediaPlayerPlayingState.PAUSING, PLVMediaPlayerState.STATE_COMPLETED)
            eventListenerRegistry.onCompleted.setValue(PLVMediaPlayerOnCompletedEvent())
        }
    }

    private fun renderFirstFrame() {
        if (firstFrameRendered) return
        firstFrameRendered = true
        eventListenerRegistry.onInfo.setValue(PLVMediaPlayerOnInfoEvent(PLVMediaPlayerOnInfoEvent.MEDIA_INFO_VIDEO_RENDERING_START))
    }

    private fun stopTicking() {
        ticker?.cancel(false)
        ticker = null
    }

    private fun setStates(playing: PLVMediaPlayerPlayingState, state: PLVMediaPlayerState) {
        stateListenerRegistry.playingState.setValue(playing)
        stateListenerRegistry.playerState.setValue(state)
    }

    private fun isOptionOn(option: PLVMediaPlayerOptionEnum) = options.getOrDefault(option).value == "1"

    private fun nowMillis() = System.nanoTime() / 1_000_000

    companion object {
        const val IDENTIFIER = "stand-in"
        const val DURATION_PROPERTY = "torlevo.core.durationMillis"
        private const val DEFAULT_DURATION_MILLIS = 60_000L
        private const val TICK_MILLIS = 100L
    }
}
