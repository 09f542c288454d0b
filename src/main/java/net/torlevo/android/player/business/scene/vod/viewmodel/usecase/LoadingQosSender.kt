/*
 * Reports load time as one QoS loading event, built from the mediator's basic event and split into
 * business and player phases measured by the use case's loadingTracer.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.CoroutineScope
import net.torlevo.android.player.business.scene.common.player.qos.PLVQosLoadingTraceEventCategory

//   qos loading 加载事件上报
internal class LoadingQosSender(
    private val useCase: VodQosTraceUseCase,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val businessLoadingTime = useCase.loadingTracer.calculateDuration(
            PLVQosLoadingTraceEventCategory.TIME_BUSINESS
        )
        val playerLoadingTime = useCase.loadingTracer.calculateDuration(
            PLVQosLoadingTraceEventCategory.TIME_PLAYER
        )
        // Duration is the sum of both phases, and each phase is also sent on its own; for example,
        // 300 ms business plus 200 ms player gives 500.
        val qos = useCase.mediator.createBasicQosEvent().copy(
            duration = businessLoadingTime + playerLoadingTime,
            loadingTimeStat = businessLoadingTime,
            playerPrepareTime = playerLoadingTime,
            stat = "loading",
        )
        runCatching { useCase.repo.sendQosEvent(qos) }
    }
}
