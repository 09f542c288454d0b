/*
 * Sends one QoS event with stat stalling and the given threshold as its duration, built from the
 * mediator's basic event; any send failure is caught and dropped.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.CoroutineScope

internal class StallingQosSender(
    private val useCase: VodQosTraceUseCase,
    private val stallingDurationMs: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val qos = useCase.mediator.createBasicQosEvent().copy(
            duration = stallingDurationMs,
            stat = "stalling",
        )
        runCatching { useCase.repo.sendQosEvent(qos) }
    }
}
