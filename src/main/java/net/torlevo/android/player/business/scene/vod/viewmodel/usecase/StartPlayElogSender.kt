/*
 * Sends a start-play elog built from the mediator's basic elog data, tagged with the
 * TRACE_MEDIA_PLAYER_START_PLAY event type.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.CoroutineScope
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError

// 上报开始播放日志
internal class StartPlayElogSender(
    private val useCase: VodQosTraceUseCase,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Nothing is sent when the mediator has no start-trace provider or the provider returns
        // null.
        val elogContent = useCase.mediator.getStartTraceContent?.invoke() ?: return
        val elog = useCase.mediator.createBasicElogStatisticsData().copy(
            eventType = PLVMediaPlayerBusinessError.TRACE_MEDIA_PLAYER_START_PLAY.eventType
        )
        elog.logFile.information = elogContent
        runCatching { useCase.repo.sendElog(elog) }
    }
}
