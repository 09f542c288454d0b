/*
 * Sends one QoS event with stat buffer and the given buffering time as its duration, built from
 * the mediator's basic event.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.CoroutineScope

internal class BufferingQosSender(
    private val useCase: VodQosTraceUseCase,
    private val bufferDurationMs: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val qos = useCase.mediator.createBasicQosEvent().copy(
            duration = bufferDurationMs,
            stat = "buffer",
        )
        // Any send failure is caught and dropped.
        runCatching { useCase.repo.sendQosEvent(qos) }
    }
}
