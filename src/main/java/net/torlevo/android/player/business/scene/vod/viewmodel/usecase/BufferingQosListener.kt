/*
 * Times buffering from player info events: a buffering start records the time in the shared use
 * case's bufferingStartMs, and the matching end reports the elapsed milliseconds.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnInfoEvent

/**
 * 缓冲过程监听
 */
internal class BufferingQosListener(
    private val useCase: VodQosTraceUseCase,
) : (PLVMediaPlayerOnInfoEvent) -> Unit {
    override fun invoke(info: PLVMediaPlayerOnInfoEvent) {
        // 701: 缓冲开始, 702: 缓冲结束
        if (info.what == PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_START) {
            useCase.bufferingStartMs = System.currentTimeMillis()
        } else if (info.what == PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_END) {
            // Elapsed time since the last recorded start; for example, a start at 5000 and an end
            // at 5800 gives 800 ms.
            val bufferTimes = System.currentTimeMillis() - useCase.bufferingStartMs
            // extra 为 1 的缓冲不上报
            if (info.extra != 1) {
                useCase.sendQosBufferingEvent(bufferTimes)
                // Only a reported end disposes and clears the observer; an end with extra 1 leaves
                // it in place.
                useCase.bufferingObserver?.dispose()
                useCase.bufferingObserver = null
            }
        }
    }
}
