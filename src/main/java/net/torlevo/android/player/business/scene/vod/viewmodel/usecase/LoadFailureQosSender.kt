/*
 * Reports a video load failure as one QoS event with stat error and type load_video_failure, built
 * from the mediator's basic event; any send failure is caught and dropped.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.CoroutineScope

//视频加载失败事件
internal class LoadFailureQosSender(
    private val useCase: VodQosTraceUseCase,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val qos = useCase.mediator.createBasicQosEvent().copy(
            stat = "error",
            errorType = "load_video_failure",
        )
        runCatching { useCase.repo.sendQosEvent(qos) }
    }
}
