/*
 * Detects stalls: a buffering start whose extra is not 1 starts a coroutine that reports a
 * stalling event once the threshold has passed, and a buffering end cancels it, so only buffering
 * that outlasts the threshold is reported.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnInfoEvent

internal class StallingWatchListener(
    private val useCase: VodQosTraceUseCase,
) : (PLVMediaPlayerOnInfoEvent) -> Unit {
    override fun invoke(info: PLVMediaPlayerOnInfoEvent) {
        // 701: 缓冲开始, 702: 缓冲结束
        if (info.what == PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_START) {
            val startTimeMs = System.currentTimeMillis()
            if (info.extra != 1) {
                // Cancel any earlier watch so at most one stallingJob is pending.
                useCase.stallingJob?.cancel()
                useCase.stallingJob = useCase.scope.launch {
                    runCatching {
                        // The current video's stallingThreshold is used, or 1000 ms when it is
                        // absent.
                        val threshold = useCase.mediator.currentVideoJson?.value?.stallingThreshold ?: 1000L
                        // The wait counts from the event time, so any time before the coroutine
                        // ran is subtracted; for example, a threshold of 1000 with 30 ms already
                        // gone waits 970 ms.
                        delay(startTimeMs + threshold - System.currentTimeMillis())
                        if (isActive) useCase.sendQosStallingEvent(threshold)
                    }
                }
            }
        } else if (info.what == PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_END) {
            useCase.stallingJob?.cancel()
        }
    }
}
