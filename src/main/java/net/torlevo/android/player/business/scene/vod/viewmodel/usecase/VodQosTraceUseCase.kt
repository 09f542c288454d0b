/*
 * Collects QoS and start-play trace data for on-demand playback by observing player events through
 * the mediator and handing each report to a sender object launched on the IO dispatcher.
 * notifyPlayerStart registers up to four observers: start of playback, buffering, stalling and
 * business errors. Each observer field is null-checked, so repeated calls reuse the existing
 * observers and only reset the once-per-start flag. Senders receive this use case and can read its
 * internal state, such as loadingTracer. Loading events are opened and closed through
 * markEventStart/markEventEnd, and onDestroy disposes the observers.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.torlevo.android.common.libs.lang.state.MutableObserver
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.qos.PLVQosLoadingTraceEvent
import net.torlevo.android.player.business.scene.common.player.qos.PLVQosLoadingTraceEventType
import net.torlevo.android.player.business.scene.common.player.qos.PLVQosLoadingTracer
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.viewmodel.coroutine.PLVVodMediaPlayerCoroutineScope
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnInfoEvent
import net.torlevo.android.player.core.api.media.PLVMediaTrackType
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum
import net.torlevo.android.player.sdk.foundation.di.LifecycleAwareDependComponent

/**
 * 点播业务QOS跟踪用例
 * 监听Player核心状态，通过Repository采集QoS数据
 */
class VodQosTraceUseCase(
    private val coroutineScope: PLVVodMediaPlayerCoroutineScope,
    internal val mediator: PLVVodMediaPlayerDataMediator,
    internal val repo: PLVVodMediaPlayerRepo,
) : LifecycleAwareDependComponent {

    /**
     * Created only while null and never cleared here, so the player options read on the first
     * successful registration decide for the life of this instance whether reporting waits for the
     * first rendered frame or for prepared.
     */
    private var startObserver: MutableObserver<*>? = null
    private var stallingInfoObserver: MutableObserver<PLVMediaPlayerOnInfoEvent>? = null
    private var businessErrorObserver: MutableObserver<PLVMediaPlayerBusinessError>? = null

    internal var bufferingStartMs: Long = 0L

    internal val scope get() = coroutineScope
    internal var bufferingObserver: MutableObserver<PLVMediaPlayerOnInfoEvent>? = null
    internal var stallingJob: Job? = null

    /** 内部聚合加载事件追踪器 */
    internal val loadingTracer = PLVQosLoadingTracer()

    /** 活跃事件映射表 */
    private val activeEvents = mutableMapOf<PLVQosLoadingTraceEventType, PLVQosLoadingTraceEvent>()

    /** 追踪上报协程任务 */
    private var traceJob: Job? = null

    /**
     * Guards the start report so the loading event and the start-play trace go out at most once
     * until notifyPlayerStart resets it.
     */
    private var started = false

    /**
     * 通知播放器开始播放，开启qos数据采集
     */
    fun notifyPlayerStart() {
        // Reset on every call, so a later start can report again through the observer that is
        // already registered.
        started = false

        // 采集开始时间
        if (startObserver == null) {
            // Counts as enabled only when the option value equals the string "1"; a missing
            // options supplier or option gives false.
            val isStartOnPrepared = mediator.getPlayerOptions?.invoke()?.getOrDefault(
                PLVMediaPlayerOptionEnum.START_ON_PREPARED
            )?.value == "1"
            val isRenderOnPrepared = mediator.getPlayerOptions?.invoke()?.getOrDefault(
                PLVMediaPlayerOptionEnum.RENDER_ON_PREPARED
            )?.value == "1"
            // Example: START_ON_PREPARED "1" and RENDER_ON_PREPARED "0" gives the render-start
            // path, while both "0" gives the onPrepared path.
            if (isStartOnPrepared || isRenderOnPrepared) {
                // 渲染第一帧时上报
                startObserver = mediator.eventListenerRegistry?.onInfo?.observe { event ->
                    if (!started && event.what == PLVMediaPlayerOnInfoEvent.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // This flag sends the loading event and the start-play trace at most once
                        // per notifyPlayerStart call.
                        started = true
                        sendQosLoadingEvent()
                        sendElogTraceStartPlay()
                    }
                }
            } else {
                // prepared时上报
                startObserver = mediator.eventListenerRegistry?.onPrepared?.observe {
                    if (!started) {
                        started = true
                        sendQosLoadingEvent()
                        sendElogTraceStartPlay()
                    }
                }
            }
        }

        // qos数据采集：首次缓冲
        if (bufferingObserver == null) {
            // If the registry or onInfo is null, the field stays null and the next
            // notifyPlayerStart call tries to register again.
            bufferingObserver = mediator.eventListenerRegistry?.onInfo?.observe(BufferingQosListener(this))
        }

        // 采集卡顿时刻数据：缓冲超过卡顿阈值
        if (stallingInfoObserver == null) {
            stallingInfoObserver = mediator.eventListenerRegistry?.onInfo?.observe(StallingWatchListener(this))
        }

        // 采集业务错误
        if (businessErrorObserver == null) {
            // Each business error event launches its own failure report.
            businessErrorObserver = mediator.onBusinessErrorEvent?.observe { sendErrorEvent(it) }
        }
    }

    /**
     * 判断是否有视频轨
     */
    private fun hasVideoTrack(): Boolean {
        return mediator.getMediaTrackInfo?.invoke()?.any { it.trackType == PLVMediaTrackType.VIDEO } == true
    }

    /**
     * 标记指定类型的事件开始
     *
     * @param type 事件类型
     * @return 事件
     */
    fun markEventStart(type: PLVQosLoadingTraceEventType): PLVQosLoadingTraceEvent {
        // Starting a type that is already active overwrites the map entry, so the earlier event
        // can then be ended only by passing the event itself.
        val event = loadingTracer.startEvent(type)
        activeEvents[type] = event
        return event
    }

    /**
     * 标记事件结束
     *
     * @param event 事件
     */
    fun markEventEnd(event: PLVQosLoadingTraceEvent) {
        loadingTracer.endEvent(event)
        // Removes whatever entry is stored for this event's type, not necessarily this exact event
        // instance.
        activeEvents.remove(event.type)
    }

    /**
     * 标记指定类型的事件结束
     *
     * @param type 事件类型
     */
    fun markEventEnd(type: PLVQosLoadingTraceEventType) {
        // Does nothing when no event of this type is active.
        activeEvents[type]?.also { markEventEnd(it) }
    }

    private fun sendElogTraceStartPlay() {
        coroutineScope.launch(Dispatchers.IO) {
            // The sender is invoked with the launched coroutine's own scope.
            StartPlayElogSender(this@VodQosTraceUseCase)(this)
        }
    }

    private fun sendErrorEvent(error: PLVMediaPlayerBusinessError) {
        coroutineScope.launch(Dispatchers.IO) {
            LoadFailureQosSender(this@VodQosTraceUseCase)(this)
        }
    }

    internal fun sendQosBufferingEvent(bufferingDuration: Long) {
        coroutineScope.launch(Dispatchers.IO) {
            BufferingQosSender(this@VodQosTraceUseCase, bufferingDuration)(this)
        }
    }

    private fun sendQosLoadingEvent() {
        coroutineScope.launch(Dispatchers.IO) {
            LoadingQosSender(this@VodQosTraceUseCase)(this)
        }
    }

    internal fun sendQosStallingEvent(stallingDuration: Long) {
        coroutineScope.launch(Dispatchers.IO) {
            StallingQosSender(this@VodQosTraceUseCase, stallingDuration)(this)
        }
    }

    /**
     * 销毁用例
     */
    override fun onDestroy() {
        // The fields are not reset to null, so a later notifyPlayerStart on the same instance
        // would not register new observers.
        startObserver?.dispose()
        bufferingObserver?.dispose()
        stallingInfoObserver?.dispose()
        businessErrorObserver?.dispose()
    }
}
