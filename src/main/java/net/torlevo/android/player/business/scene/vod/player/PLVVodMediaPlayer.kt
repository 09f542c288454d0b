/*
 * Drives on-demand playback on top of the core player. setMediaResource launches a job in the
 * player's own coroutine scope. That job loads the video json, posts media info, picks a bit rate,
 * fetches a token and asks the data-source use case to publish target contents. Contents published
 * to mediaPlayTargetContent reach playMainContent, which hands only the MAIN_CONTENT stage to the
 * core and sets mainContentReached. That flag decides whether a later call with the same videoId
 * only rebuilds the main content. Business exceptions from the job become error state and an error
 * event on businessRegistry.
 */
package net.torlevo.android.player.business.scene.vod.player

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.common.libs.lang.state.MutableObserver
import net.torlevo.android.common.libs.lang.state.MutableObserver.Companion.disposeAll
import net.torlevo.android.player.business.scene.auxiliary.player.PLVAuxiliaryMediaPlayer
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayTargetContent
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaSubtitle
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.PLVCoreMediaPlayer
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.common.player.listener.IPLVMediaPlayerBusinessListenerRegistry
import net.torlevo.android.player.business.scene.common.player.listener.PLVMediaPlayerBusinessListenerRegistryDelegate
import net.torlevo.android.player.business.scene.common.player.listener.event.PLVMediaPlayerAutoContinueEvent
import net.torlevo.android.player.business.scene.common.player.qos.PLVQosLoadingTraceEventType
import net.torlevo.android.player.business.scene.vod.di.vodMediaPlayerModule
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.viewmodel.coroutine.PLVVodMediaPlayerCoroutineScope
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodAuxiliaryBindingBridge
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodGetVideoTokenUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaDataSourceUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaInfoUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodPlayerErrorHandleUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodQosTraceUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodRememberPlayProgressUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodUpdateSubtitleUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodViewLogUseCase
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum
import net.torlevo.android.player.sdk.foundation.di.createDependScope

/**
 * 点播播放器：取视频信息与 token，生成播放目标内容，正片交给 Core 播放；广告与片头片尾交给绑定的辅助播放器
 */
class PLVVodMediaPlayer : PLVCoreMediaPlayer() {

    /**
     * Dependency scope built from vodMediaPlayerModule. Every collaborator below is resolved from
     * it, and destroy releases it.
     */
    private val dependScope = createDependScope(listOf(vodMediaPlayerModule))
    private val mediator = dependScope.get(PLVVodMediaPlayerDataMediator::class.java)
    private val coroutineScope = dependScope.get(PLVVodMediaPlayerCoroutineScope::class.java)
    private val repo = dependScope.get(PLVVodMediaPlayerRepo::class.java)
    private val mediaInfoUseCase = dependScope.get(VodMediaInfoUseCase::class.java)
    private val videoTokenUseCase = dependScope.get(VodGetVideoTokenUseCase::class.java)
    private val mediaDataSourceUseCase = dependScope.get(VodMediaDataSourceUseCase::class.java)
    private val playerErrorHandleUseCase = dependScope.get(VodPlayerErrorHandleUseCase::class.java)
    private val qosTraceUseCase = dependScope.get(VodQosTraceUseCase::class.java)
    private val rememberPlayProgressUseCase = dependScope.get(VodRememberPlayProgressUseCase::class.java)
    private val updateSubtitleUseCase = dependScope.get(VodUpdateSubtitleUseCase::class.java)
    private val viewLogUseCase = dependScope.get(VodViewLogUseCase::class.java)

    /**
     * Owned business registry. It is exposed read-only through businessListenerRegistry and handed
     * to the mediator in init.
     */
    private val businessRegistry = PLVMediaPlayerBusinessListenerRegistryDelegate()

    val businessListenerRegistry: IPLVMediaPlayerBusinessListenerRegistry get() = businessRegistry

    // 当前播放目标内容，正片交给 Core
    internal val mediaPlayTargetContent = MutableEvent<PLVMediaPlayTargetContent>()
    /**
     * Subscriptions made in init; destroy disposes them together.
     */
    private val observers = mutableListOf<MutableObserver<*>>()
    /**
     * Current load job. It is cancelled before each new setMediaResource and on destroy, so a
     * stale load stops publishing.
     */
    private var playJob: Job? = null

    // 当前视频是否已播放到正片，只有这时再次设置同一资源才是重新播放正片
    private var mainContentReached = false

    /**
     * Wires the mediator to this player's registries and to lambdas that read core at call time,
     * so they always see the active core. With no core, they yield 0, an empty list or null.
     */
    init {
        mediator.businessListenerRegistry = businessRegistry
        mediator.stateListenerRegistry = stateListenerRegistry
        mediator.eventListenerRegistry = eventListenerRegistry
        mediator.getTrafficByteCount = { core?.getTrafficByteCount() ?: 0L }
        mediator.getMediaTrackInfo = { core?.getMediaTrackInfo() ?: emptyList() }
        mediator.getPlayerOptions = { core?.getPlayerOptions() }
        mediator.getStartTraceContent = {
            "start play, core=${core?.identifier()}, url=${mediator.currentDataSource?.url}"
        }
        // Every target content published by the data-source use case goes through playMainContent,
        // which ignores stages other than the main one.
        mediaPlayTargetContent.observe { playMainContent(it) }.addTo(observers)
        // Closes the PLAYER_PREPARE trace that playMainContent opens, once the core reports
        // prepared.
        eventListenerRegistry.onPrepared.observe {
            qosTraceUseCase.markEventEnd(PLVQosLoadingTraceEventType.PLAYER_PREPARE)
        }.addTo(observers)
    }

    /**
     * 同一资源再次设置时（调用方改了目标码率、线路或输出模式之后）只重新播放正片；
     * 正片未播放到（如上次失败）时重新走完整流程
     */
    override fun setMediaResource(mediaResource: PLVMediaResource) {
        // A resource that is not a PLVVodMediaResource is ignored without any error.
        val resource = mediaResource as? PLVVodMediaResource ?: return
        // Chooses the path. The same videoId after the main content was reached means replay. The
        // same videoId after a failed or unfinished load, or a different videoId, means a full
        // play.
        val newVideo = mediator.vodMediaResource?.videoId != resource.videoId
        val replay = !newVideo && mainContentReached
        // Reset before launching. It stays true only on a replay, and playMainContent sets it
        // again once the main content is actually handed to the core.
        mainContentReached = replay
        businessRegistry.currentMediaResource.setValue(resource)
        // Cancelling first keeps an older load from publishing contents for a resource that is no
        // longer current.
        playJob?.cancel()
        playJob = coroutineScope.launch {
            try {
                // Only business exceptions are caught here. Cancellation and any other exception
                // escape this catch, and other exceptions go to the scope's handler, which only
                // logs them.
                if (replay) replayMainContent() else play(resource, newVideo)
            } catch (e: PLVMediaPlayerBusinessException) {
                businessRegistry.businessErrorState.setValue(e.error)
                businessRegistry.onBusinessErrorEvent.setValue(e.error)
            }
        }
    }

    private suspend fun play(resource: PLVVodMediaResource, newVideo: Boolean) {
        mediator.currentPlayId = null
        // 新视频从自己的线路中选择，不沿用上一个视频的线路
        if (newVideo) businessRegistry.currentMediaRoute.setValue(null)
        businessRegistry.businessErrorState.setValue(null)
        // registered before loading, so that a failed load is reported too
        playerErrorHandleUseCase.notifyPlayerStart()
        qosTraceUseCase.notifyPlayerStart()
        // Each loading step is wrapped in a markEventStart/markEventEnd pair. If a step throws,
        // its end is never marked.
        val videoJsonEvent = qosTraceUseCase.markEventStart(PLVQosLoadingTraceEventType.REQUEST_VIDEO_JSON)
        // A null json is treated like a fetch failure. It surfaces as ERROR_GET_VIDEO_JSON through
        // the catch in setMediaResource.
        val videoJson = repo.getVideoJson(resource) ?: throw PLVMediaPlayerBusinessException(
            PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
            "video json of ${resource.videoId} is null"
        )
        qosTraceUseCase.markEventEnd(videoJsonEvent)
        // The json is published before the media-info, bit-rate and token steps run.
        businessRegistry.vodVideoJson.setValue(videoJson)
        mediaInfoUseCase.postMediaInfo()
        mediaInfoUseCase.selectBitRate()
        val tokenEvent = qosTraceUseCase.markEventStart(PLVQosLoadingTraceEventType.REQUEST_VIDEO_TOKEN)
        videoTokenUseCase.getVideoToken()
        qosTraceUseCase.markEventEnd(tokenEvent)
        val dataSourceEvent = qosTraceUseCase.markEventStart(PLVQosLoadingTraceEventType.GENERATE_DATA_SOURCE)
        // Publishes target contents into mediaPlayTargetContent. The observer set up in init
        // passes the main-content stage to the core.
        mediaDataSourceUseCase.setupPlayTargetContent(mediaPlayTargetContent)
        qosTraceUseCase.markEventEnd(dataSourceEvent)
        // Progress memory, the view log timer and subtitle updates start only after every earlier
        // step succeeded. destroy stops all three.
        rememberPlayProgressUseCase.start()
        viewLogUseCase.startViewLogTimer()
        updateSubtitleUseCase.startUpdateSubtitle()
    }

    /**
     * A replay skips the json request, media info and qos tracing, and keeps the json already in
     * businessRegistry. It selects the bit rate again, fetches a fresh token, then builds only the
     * MAIN_CONTENT stage, so earlier stages are not requested.
     */
    private suspend fun replayMainContent() {
        mediaInfoUseCase.selectBitRate()
        videoTokenUseCase.getVideoToken()
        mediaDataSourceUseCase.setupPlayTargetContent(mediaPlayTargetContent, PLVMediaPlayStage.MAIN_CONTENT)
    }

    private fun playMainContent(content: PLVMediaPlayTargetContent) {
        // Other stages are not played by the core here.
        if (content.stage != PLVMediaPlayStage.MAIN_CONTENT) return
        mainContentReached = true
        qosTraceUseCase.markEventStart(PLVQosLoadingTraceEventType.PLAYER_PREPARE)
        // This two-argument call takes a data source and options, so it resolves to the base
        // player's play, not the private suspend loader above.
        play(content.dataSource, content.playerOptions)
        videoTokenUseCase.markTokenUsed()
        // If SEEK_AT_START appears more than once, the last entry wins. A positive numeric value
        // such as "15000" fires an auto-continue event with 15000. Values like "0" or non-numeric
        // text fire nothing.
        val seekAtStart = content.playerOptions.lastOrNull { it.option == PLVMediaPlayerOptionEnum.SEEK_AT_START }
        seekAtStart?.value?.toLongOrNull()?.takeIf { it > 0 }?.let {
            businessRegistry.onAutoContinueEvent.setValue(PLVMediaPlayerAutoContinueEvent(it))
        }
    }

    /**
     * 切换显示的字幕，暂停时也立即显示
     */
    fun setShowSubtitles(subtitles: List<PLVMediaSubtitle>) = updateSubtitleUseCase.setShowSubtitles(subtitles)

    /**
     * 清除媒体资源的记忆播放进度
     */
    suspend fun deleteLastPlayProgress(mediaResource: PLVVodMediaResource) =
        rememberPlayProgressUseCase.deleteLastPlayProgress(mediaResource)

    /**
     * 绑定后，广告与片头片尾由 [auxiliaryMediaPlayer] 展示，不再跳过
     */
    fun bindAuxiliaryPlayer(auxiliaryMediaPlayer: PLVAuxiliaryMediaPlayer) =
        auxiliaryMediaPlayer.bind(dependScope.get(VodAuxiliaryBindingBridge::class.java))

    /**
     * Tears down in a fixed order. First the load job, timers and subtitle updates stop. Then the
     * observers and the dependency scope go, and the coroutine scope is cancelled. The base player
     * is destroyed next, and the business registry last.
     */
    override fun destroy() {
        playJob?.cancel()
        rememberPlayProgressUseCase.stop()
        viewLogUseCase.stopViewLogTimer()
        updateSubtitleUseCase.stopUpdateSubtitle()
        observers.disposeAll()
        observers.clear()
        dependScope.destroy()
        coroutineScope.cancel()
        super.destroy()
        businessRegistry.destroy()
    }
}
